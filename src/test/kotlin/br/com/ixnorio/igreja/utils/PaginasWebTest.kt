/*
 * Drives the home menu, the web page screens and the embedded page fragments under Robolectric to
 * check which URL each page loads and when the user id and token are added to it. Each test starts
 * from freshApp, whose returned server is what logInAna logs in against. The menu helpers click an
 * item through the MenuAdapter's listener and take the started intent from the activity's shadow.
 * That intent is then built into a real screen so the shadow WebView can report the last URL it
 * loaded. The last two tests cover the search screen and a news intent marshalled through a
 * Parcel.
 */
package br.com.ixnorio.igreja.utils

import android.app.SearchManager
import android.content.Intent
import android.os.Parcel
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.ixnorio.guara.R
import br.com.ixnorio.igreja.StartApp.Companion.startToHome
import br.com.ixnorio.igreja.conta.RecuperarSenhaActivity
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.logInAna
import br.com.ixnorio.igreja.main.MainScrollActivity
import br.com.ixnorio.igreja.main.MenuAdapter
import br.com.ixnorio.igreja.noticias.NoticiasActivity
import br.com.ixnorio.igreja.waitFor
import kotlinx.android.synthetic.main.activity_main_scroll.*
import kotlinx.android.synthetic.main.activity_web_view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class PaginasWebTest {

    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()


    /**
     * Clicks the item with this code the way a tap would and returns the intent that click
     * started. first throws when no item has the code.
     */
    private fun MainScrollActivity.open(codigo: String): Intent {
        val menu = recyclerMenu.adapter as MenuAdapter
        menu.onClickListener(menu.itens.first { it.codigo == codigo })
        return shadowOf(this).nextStartedActivity
    }

    /** The URL the web page screen started by [intent] loads. */
    private fun loaded(intent: Intent): String? {
        @Suppress("UNCHECKED_CAST")
        val tela = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<WebViewActivity>, intent).setup().get()
        // setup() takes the screen through create, start and resume, so its first page load has
        // already happened.
        return shadowOf(tela.webview).lastLoadedUrl
    }

    @Test
    fun menuWebPagesLoadTheirUrls() {
        val server = freshApp()
        val home = startToHome()
        // Logging in before the items are opened is what lets the giving URL carry user=900 and
        // the returned token.
        val token = logInAna(server)
        // The church's giving page gets the user and token.
        assertEquals("https://doacoesapp.example/give/10?user=900&token=$token", loaded(home.open("MENU_DOACOES")))
        assertEquals("https://biblia.app.example/", loaded(home.open("MENU_BIBLIA")))
        val bot = home.open("MENU_WEB_BOOT")
        // The assistant item opens its own screen class. Its page is read the same way as the
        // others.
        assertEquals(WebViewBotActivity::class.java.name, bot.component?.className)
        assertEquals("https://admin.app.example/assistente", loaded(bot))
        // The social items open no web page screen. Their URL travels as the intent's data, so
        // dataString is read instead.
        assertEquals("https://facebook.example/igrejaguara", home.open("MENU_FACEBOOK").dataString)
        assertEquals("https://instagram.example/igrejaguara", home.open("MENU_INSTAGRAM").dataString)
        assertEquals("https://admin.app.example/", loaded(home.open("SITE")))
    }

    @Test
    fun theTokenGoesOnlyToALoggedInUserOnAnItemThatRequiresIt() {
        val server = freshApp()
        val home = startToHome()
        // Taken straight from the adapter so that copies with a changed flag can be passed to
        // menuItemClicked.
        val site = (home.recyclerMenu.adapter as MenuAdapter).itens.first { it.codigo == "SITE" }
        // Before login the URL comes back unchanged, even when asked with true.
        assertEquals("https://admin.app.example/", home.tokenIsLogado(site.url, true))
        val token = logInAna(server)
        // An item with no flag: the plain URL (and no crash).
        home.menuItemClicked(site.copy(flagRequerAutenticacao = null))
        // The page screen gets its address in the url extra, not as intent data.
        assertEquals("https://admin.app.example/", shadowOf(home).nextStartedActivity.getStringExtra("url"))
        home.menuItemClicked(site.copy(flagRequerAutenticacao = true))
        // After login the same item, with the flag true, gets the user id and the token appended
        // as query parameters.
        assertEquals("https://admin.app.example/?user=900&token=$token", shadowOf(home).nextStartedActivity.getStringExtra("url"))
        // Giving on another URL gets no token; in the browser when the item says so.
        home.doacoesClicked(home.infoIgreja, false, "https://outra.example/doe")
        assertEquals("https://outra.example/doe", shadowOf(home).nextStartedActivity.dataString)
        // Logged out, an item that requires a login asks for it.
        Prefs(context).usuario = null
        home.menuItemClicked(site.copy(flagRequerAutenticacao = true))
        // Nothing is started; the login prompt shows as the latest dialog instead.
        assertEquals(null, shadowOf(home).nextStartedActivity)
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    @Test
    fun embeddedPagesKeepTheirAddressWhenTheScreenIsRecreatedAndOutliveTheirView() {
        freshApp()
        // This screen only hosts the two fragments, which are added over its content view.
        val controle = Robolectric.buildActivity(RecuperarSenhaActivity::class.java).setup()
        controle.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, WebViewFragmentChat.getInstance("https://chat.example/embed?channel=c") {}, "chat")
            .add(android.R.id.content, WebViewFragment.getInstance("https://biblia.app.example/"), "biblia")
            .commitNow()
        // recreate destroys the screen and builds a new one, so each fragment's WebView must load
        // its saved address again.
        controle.recreate()
        val fragmentos = controle.get().supportFragmentManager
        // Looks the fragment up in the new screen's manager; !! fails the test when the fragment
        // was not restored.
        fun carregada(tag: String) = shadowOf(fragmentos.findFragmentByTag(tag)!!.requireView().findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl
        assertEquals("https://chat.example/embed?channel=c", carregada("chat"))
        assertEquals("https://biblia.app.example/", carregada("biblia"))
        // The page finishes loading after the screen is left.
        val chat = fragmentos.findFragmentByTag("chat") as WebViewFragmentChat
        fragmentos.beginTransaction().remove(chat).commitNow()
        // Calling onPageFinished, with null arguments, on a fragment that no longer has a view
        // must not throw. That is the whole check.
        chat.webViewClient.onPageFinished(null, null)
    }

    @Test
    fun theSearchIntentOpensTheResultsScreenWhichTakesTheQuery() {
        freshApp()
        // setPackage limits resolution to this app, so single() proves that exactly one of its
        // screens takes the search action.
        val busca = Intent(Intent.ACTION_SEARCH).setPackage(context.packageName).putExtra(SearchManager.QUERY, "culto")
        assertEquals(SearchResultsActivity::class.java.name,
            context.packageManager.queryIntentActivities(busca, 0).single().activityInfo.name)
        // The query is checked through standard output. finally puts System.out back even when
        // setup throws.
        val saida = ByteArrayOutputStream()
        val antes = System.out
        System.setOut(PrintStream(saida, true))
        try {
            Robolectric.buildActivity(SearchResultsActivity::class.java, busca).setup()
        } finally {
            System.setOut(antes)
        }
        assertTrue(saida.toString().contains("minha query ta aqui culto"))
    }

    @Test
    fun aNewsItemWithItsImagesTravelsInTheIntentAsAndroidMarshalsIt() {
        freshApp()
        val lista = Robolectric.buildActivity(NoticiasActivity::class.java).setup().get()
        val recycler = lista.findViewById<RecyclerView>(R.id.recycler)
        // Waits until the first row exists before clicking it.
        waitFor { recycler.findViewHolderForAdapterPosition(0) != null }
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val aberta = shadowOf(lista).nextStartedActivity
        val parcel = Parcel.obtain()
        // Writing the intent to a Parcel and reading it back puts the news item through the same
        // marshalling as a real hand-off. The two extras must then be equal.
        aberta.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val lida = Intent.CREATOR.createFromParcel(parcel)
        // The news item can only be deserialized with a class loader that knows the app's classes.
        lida.setExtrasClassLoader(javaClass.classLoader)
        assertEquals(aberta.getSerializableExtra("noticia"), lida.getSerializableExtra("noticia"))
        parcel.recycle()
    }
}
