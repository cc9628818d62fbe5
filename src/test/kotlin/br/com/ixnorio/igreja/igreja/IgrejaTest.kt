/*
 * Robolectric tests of the church screens: the about page, the locations list with its search, and
 * the login the locations need. Each test takes a server from freshApp, may edit its stored
 * records, then builds an activity and reads the intents it starts.
 * shadowOf(activity).nextStartedActivity hands each started intent out once, in order, so every
 * click is followed by its own read. setup puts the church info in Prefs and logs Ana in before
 * any screen is built, so both are in place when the activity starts.
 */
package br.com.ixnorio.igreja.igreja

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.ixnorio.guara.R
import br.com.ixnorio.igreja.cultos.CultosActivity
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.logInAna
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.WebViewActivity
import br.com.ixnorio.igreja.videos.YoutubeFullscreenActivity
import br.com.ixnorio.igreja.waitFor
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_sobre_igreja.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class IgrejaTest {

    /**
     * A getter rather than a stored value, so every access asks ApplicationProvider for the
     * current test's application instead of keeping one across tests.
     */
    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** The church's info as the splash stores it, and Ana logged in. */
    private fun setup(server: StubServer) {
        // Church 10 is read from the server's "igrejas" records and parsed by Gson into
        // IgrejaInfo, so Prefs holds exactly what the server holds, including edits a test made
        // first.
        Prefs(context).infoIgreja = Gson().fromJson(server.find("igrejas", 10), IgrejaInfo::class.java)
        logInAna(server)
    }

    @Test
    fun aboutTheChurchShowsItsInfoVideoAndServices() {
        val server = freshApp()
        setup(server)
        val sobre = Robolectric.buildActivity(SobreIgrejaActivity::class.java).setup().get()
        // The services button turning visible marks the end of the load; the text checks below
        // would race it without this wait.
        waitFor { sobre.btnCultos.visibility == View.VISIBLE }
        assertTrue(sobre.historia.text.contains("Fundada em 1990"))
        assertEquals("https://admin.app.example/", sobre.site.text.toString())
        assertEquals(View.GONE, sobre.viewPager.visibility)

        sobre.videoThumb.performClick()
        // The thumbnail's intent is read into a variable because a second nextStartedActivity call
        // would return the next intent, not this one.
        val video = shadowOf(sobre).nextStartedActivity
        assertEquals(YoutubeFullscreenActivity::class.java.name, video.component?.className)
        assertEquals("abcDEF12345", video.getStringExtra("video"))
        // The shared link: the site, then the language, with no doubled slash.
        sobre.btnCompartilhar.performClick()
        // The !! makes the test fail outright if the share intent carries no EXTRA_TEXT.
        assertTrue(shadowOf(sobre).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!
            .endsWith("\n${server.baseUrl}pt/10/compartilhamento/video/abcDEF12345/900"))
        sobre.btnCultos.performClick()
        assertEquals(CultosActivity::class.java.name, shadowOf(sobre).nextStartedActivity.component?.className)
        sobre.telefone.performClick()
        assertEquals("tel:+55 61 3300-1000", shadowOf(sobre).nextStartedActivity.dataString)
        sobre.cardInstagram.performClick()
        assertEquals("https://instagram.example/igrejaguara", shadowOf(sobre).nextStartedActivity.dataString)
    }

    @Test
    fun theVideoIdIsTheUrlsParameterWhateverFollowsIt() {
        val server = freshApp()
        // The stored record is changed before setup parses it, so the info carries a URL with
        // "&t=42s" after the id; the expected id "abcDEF12345" stops at the ampersand.
        server.find("igrejas", 10)!!.addProperty("urlVideoYoutube", "https://www.youtube.com/watch?v=abcDEF12345&t=42s")
        setup(server)
        val sobre = Robolectric.buildActivity(SobreIgrejaActivity::class.java).setup().get()
        sobre.videoThumb.performClick()
        assertEquals("abcDEF12345", shadowOf(sobre).nextStartedActivity.getStringExtra("video"))
    }

    @Test
    fun locationsInTheCountryAreListedSearchedAndMappedAbroadTheWebPage() {
        val server = freshApp()
        setup(server)
        val locais = Robolectric.buildActivity(LocaisIgrejasActivity::class.java).setup().get()
        locais.findViewById<View>(R.id.btnExterior).performClick()
        val web = shadowOf(locais).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        // The abroad button opens the web view with the URL from the locais_exterior_url string
        // resource, not from the server.
        assertEquals(context.getString(R.string.locais_exterior_url), web.getStringExtra("url"))

        locais.findViewById<View>(R.id.btnBrasil).performClick()
        // The intent the Brazil button started is handed to buildActivity, so the search screen
        // gets the same extras it would get on a device.
        val pesquisa = Robolectric.buildActivity(LocaisPesquisaActivity::class.java, shadowOf(locais).nextStartedActivity).setup().get()
        val recycler = pesquisa.findViewById<RecyclerView>(R.id.recyclerLocais)
        // The stub server holds two locations, so the full list has two rows before filtering.
        waitFor { recycler.adapter?.itemCount == 2 }
        // submit is false, so the filter runs as the query changes; the lower-case "tagua" still
        // matches "Taguatinga", leaving one row.
        pesquisa.findViewById<SearchView>(R.id.search).setQuery("tagua", false)
        assertEquals(1, recycler.adapter!!.itemCount)
        // The filtered row is laid out later than the count changes, so the holder is awaited
        // before it is read.
        waitFor { recycler.findViewHolderForAdapterPosition(0) != null }
        val item = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Igreja Guará - Taguatinga", item.findViewById<TextView>(R.id.titulo).text.toString())
        item.findViewById<View>(R.id.btnMapa).performClick()
        // The map link puts latitude then longitude after "loc:", each with four decimals.
        assertEquals("http://maps.google.com/maps?q=loc:-15.8330,-48.0560", shadowOf(pesquisa).nextStartedActivity.dataString)
    }

    @Test
    fun locationsNeedALogin() {
        // No setup here, so there is no login and no church info; the screen shows msgFail and
        // never gets an adapter.
        freshApp()
        val pesquisa = Robolectric.buildActivity(LocaisPesquisaActivity::class.java).setup().get()
        waitFor { pesquisa.findViewById<View>(R.id.msgFail).visibility == View.VISIBLE }
        assertEquals(null, pesquisa.findViewById<RecyclerView>(R.id.recyclerLocais).adapter)
    }
}
