/*
 * Robolectric tests of the app's start: the splash, the home menu built from the server's menu
 * records, the screen each menu code opens, and the retry dialog when the server cannot be
 * reached. startToHome returns the home activity after the splash, and splashNext launches the
 * splash with extras and returns the first activity it starts. Started intents are read one at a
 * time from shadowOf(...).nextStartedActivity, so each action is followed by exactly one read.
 * unreachableServerShowsTheRetryDialog stops the shared server and restarts it on the same port in
 * a finally block.
 */
package br.com.ixnorio.igreja.main

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import br.com.ixnorio.igreja.StartApp.Companion.startToHome
import br.com.ixnorio.igreja.conta.LoginActivity
import br.com.ixnorio.igreja.cultos.AoVivoActivity
import br.com.ixnorio.igreja.cultos.CultosActivity
import br.com.ixnorio.igreja.devocional.DevocionaisActivity
import br.com.ixnorio.igreja.celula.CelulasActivity
import br.com.ixnorio.igreja.eventos.EventoActivity
import br.com.ixnorio.igreja.eventos.EventosActivity
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.igreja.LocaisIgrejasActivity
import br.com.ixnorio.igreja.igreja.SobreIgrejaActivity
import br.com.ixnorio.igreja.ministerios.MinisteriosActivity
import br.com.ixnorio.igreja.noticias.NoticiasActivity
import br.com.ixnorio.igreja.plano.PlanoOracaoActivity
import br.com.ixnorio.igreja.plano.VelaActivity
import br.com.ixnorio.igreja.podcast.PodcastActivity
import br.com.ixnorio.igreja.streaming.RadioActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.WebViewActivity
import br.com.ixnorio.igreja.utils.WebViewBotActivity
import br.com.ixnorio.igreja.videos.VideosActivity
import br.com.ixnorio.igreja.waitFor
import kotlinx.android.synthetic.main.activity_main_scroll.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun splashOpensHomeWithTheServersMenu() {
        val server = freshApp()
        val home = startToHome()
        // The adapter is cast to MenuAdapter to reach its itens list and its onClickListener.
        val menu = home.recyclerMenu.adapter as MenuAdapter
        // The active items of the church, in their order; the inactive one is left out.
        assertEquals(server.all("menu").filter { it.get("flagAtivo").asBoolean }.map { it.get("codigo").asString },
            menu.itens.map { it.codigo })
        assertEquals("Igreja Guará", Prefs(home).infoIgreja?.nome)
        // server.requests records each request as "METHOD path", so this checks that start-up
        // asked for church 10's payment methods.
        assertTrue(server.requests.contains("GET /api/v1/igreja/10/metodo-pagamento"))
    }

    @Test
    fun splashWithANotificationsEventOpensTheEvent() {
        freshApp()
        // The extra is the string "42"; Prefs.onCLickID then holds the number 42.
        val opened = splashNext { putExtra("id_event", "42") }
        assertEquals(EventoActivity::class.java.name, opened.component?.className)
        assertEquals(42, Prefs(org.robolectric.RuntimeEnvironment.getApplication()).onCLickID)
        // An id that is not a number falls back to the home screen.
        assertEquals(MainScrollActivity::class.java.name, splashNext { putExtra("id_noticia", "x") }.component?.className)
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun eachMenuCodeOpensItsScreen() {
        freshApp()
        val home = startToHome()
        val menu = home.recyclerMenu.adapter as MenuAdapter
        // Menu code to expected screen; several codes share WebViewActivity or PodcastActivity,
        // and only the class name is compared, not the extras.
        val expected = mapOf(
            "MENU_IGREJA" to SobreIgrejaActivity::class.java, "MENU_AOVIVO" to AoVivoActivity::class.java,
            "MENU_CULTO" to CultosActivity::class.java, "MENU_EVENTOS" to EventosActivity::class.java,
            "MENU_NOTICIAS" to NoticiasActivity::class.java, "MENU_DEVOCIONAL" to DevocionaisActivity::class.java,
            "MENU_PLANO" to PlanoOracaoActivity::class.java, "MENU_VELA" to VelaActivity::class.java,
            "MENU_CELULA" to CelulasActivity::class.java, "MENU_VIDEOS" to VideosActivity::class.java,
            "MENU_MINISTERIOS" to MinisteriosActivity::class.java, "MENU_DOACOES" to WebViewActivity::class.java,
            "MENU_BIBLIA" to WebViewActivity::class.java, "MENU_RADIO" to RadioActivity::class.java,
            "MENU_PODCAST" to PodcastActivity::class.java, "MENU_LOCAIS" to LocaisIgrejasActivity::class.java,
            "MENU_WEB_BOOT" to WebViewBotActivity::class.java, "MENU_PODCAST_ANCHOR_guara" to PodcastActivity::class.java,
            "SITE" to WebViewActivity::class.java)
        // The loop runs over the adapter's items, so each code shown must have an entry in
        // expected (or a case below), or the !! throws.
        for (item in menu.itens) {
            // onClickListener is called directly with the item, so no row needs to be laid out or
            // clicked.
            menu.onClickListener(item)
            val started = shadowOf(home).nextStartedActivity
            when (item.codigo) {
                "MENU_FACEBOOK", "MENU_INSTAGRAM" -> assertEquals(Intent.ACTION_VIEW, started.action)
                // The prayer wall needs a login: the login dialog shows instead.
                "MENU_MURAL" -> {
                    assertEquals(null, started)
                    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                    // Idling the main looper runs the work the dialog's positive button posted,
                    // before the started intent is read.
                    shadowOf(android.os.Looper.getMainLooper()).idle()
                    assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
                }
                else -> {
                    // item.codigo is the assertion message, so a failure names the menu code.
                    assertEquals(item.codigo, expected[item.codigo]!!.name, started.component?.className)
                    // The screen itself opens (what it shows is tested with the screen).
                    Robolectric.buildActivity(expected[item.codigo] as Class<Activity>, started).setup()
                }
            }
        }
    }

    @Test
    fun unreachableServerShowsTheRetryDialog() {
        val server = freshApp()
        // The server is stopped before the home is built, so its start-up requests cannot be
        // answered.
        server.stop()
        try {
            val home = org.robolectric.Robolectric.buildActivity(MainScrollActivity::class.java).setup().get()
            // The progress dialog shown while loading is skipped; the wait ends when a different
            // dialog is showing.
            waitFor { ShadowDialog.getLatestDialog().let { it !is android.app.ProgressDialog && it.isShowing } }
            val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
            // The negative button of the retry dialog ends the home screen, which the next wait
            // checks through isFinishing.
            dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
            waitFor { home.isFinishing }
        } finally {
            // In finally, so the server comes back on its own port even when an assertion above
            // fails.
            server.start(server.port)
        }
    }

    private fun splashNext(extras: Intent.() -> Unit): Intent {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // The launch intent of the app's package, with the test's extras applied by the receiver
        // lambda.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.apply(extras)
        val splash = org.robolectric.Robolectric.buildActivity(br.com.ixnorio.igreja.splash.SplashActivity::class.java, launch).setup().get()
        var next: Intent? = null
        // The lambda keeps the intent it read, since nextStartedActivity hands each intent out
        // only once.
        waitFor { next = shadowOf(splash).nextStartedActivity; next != null }
        return next!!
    }
}
