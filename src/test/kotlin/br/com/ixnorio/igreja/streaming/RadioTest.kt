/*
 * Tests the radio screen and the home screen's radio mode, which play one stream through
 * StreamingService. Streaming is created before any screen so it can catch the service intents;
 * after each play or pause click, entregar passes the intent on and only then is the player's
 * state checked. Also covered are the foreground notification and its stop, reloads after playback
 * errors, and the player's release when the service is destroyed.
 */
package br.com.ixnorio.igreja.streaming

import br.com.ixnorio.igreja.cultos.Streaming
import br.com.ixnorio.igreja.cultos.abrirMenu
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.waitFor
import br.com.ixnorio.igreja.main.MainScrollActivity
import br.com.ixnorio.igreja.main.MenuAdapter
import kotlinx.android.synthetic.main.activity_radio.*
import kotlinx.android.synthetic.main.activity_main_scroll.menuRadio
import kotlinx.android.synthetic.main.activity_main_scroll.recyclerMenu
import org.robolectric.Robolectric
import android.view.View
import com.google.android.exoplayer2.ExoPlaybackException
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadioTest {

    @Test
    fun radioPlaysAndPausesThroughTheServiceWithItsNotification() {
        freshApp()
        val streaming = Streaming()
        val tela = abrirMenu("MENU_RADIO", RadioActivity::class.java)
        assertEquals("Radio", tela.tituloRadio.text.toString())
        // The play button is awaited before clicking, since it turns VISIBLE only after the
        // screen's load.
        waitFor { tela.btnPlayRadio.visibility == View.VISIBLE }

        tela.btnPlayRadio.performClick()
        streaming.entregar()
        val player = streaming.player
        assertEquals("https://radio.app.example/stream.mp3", player.mediaSource!!.uri.toString())
        assertTrue(player.playWhenReady)
        // The foreground notification's content intent reopens RadioActivity.
        val notificacao = shadowOf(streaming.service).lastForegroundNotification
        assertEquals(RadioActivity::class.java.name, shadowOf(notificacao.contentIntent).savedIntent.component?.className)

        tela.btnPauseRadio.performClick()
        streaming.entregar()
        assertFalse(player.playWhenReady)
        // Pausing also takes the service out of the foreground.
        assertTrue(shadowOf(streaming.service).isForegroundStopped)
    }

    @Test
    fun aStreamThatPlaysAgainIsRetriedAtEachLaterErrorAndTheServiceReleasesItsPlayer() {
        freshApp()
        val streaming = Streaming()
        val tela = abrirMenu("MENU_RADIO", RadioActivity::class.java)
        waitFor { tela.btnPlayRadio.visibility == View.VISIBLE }
        tela.btnPlayRadio.performClick()
        streaming.entregar()
        val player = streaming.player
        // Each error reloads the stream, which plays again: in a long session, the twelfth too.
        repeat(12) { player.reportError(ExoPlaybackException.createForSource(IOException("queda"))) }
        assertEquals(13, player.preparedSources.size)
        // Destroyed without a stop, the service lets its player go.
        streaming.controller.destroy()
        assertTrue(player.released)
    }

    @Test
    fun inRadioModeTheHomeScreenPlaysTheMenusRadioWithItsOwnButtons() {
        freshApp()
        val streaming = Streaming()
        val home = Robolectric.buildActivity(MainScrollActivity::class.java).create().get()
        // A radio app's build (R.bool.main_radio), set before the church's info arrives.
        home.mostrarRadio = true
        // Waits for both the menu adapter and the play button's listener, which are set at
        // different points of the load.
        waitFor { home.recyclerMenu.adapter != null && home.btnPlayRadio.hasOnClickListeners() }
        assertEquals(View.VISIBLE, home.menuRadio.visibility)
        // The menu list drops MENU_RADIO in this mode, since menuRadio's own buttons play it.
        assertTrue((home.recyclerMenu.adapter as MenuAdapter).itens.none { it.codigo == "MENU_RADIO" })
        home.btnPlayRadio.performClick()
        streaming.entregar()
        // The home buttons play the same stream URL as RadioActivity, through the same service
        // intents.
        assertEquals("https://radio.app.example/stream.mp3", streaming.player.mediaSource!!.uri.toString())
        assertTrue(streaming.player.playWhenReady)
        home.btnPauseRadio.performClick()
        streaming.entregar()
        assertFalse(streaming.player.playWhenReady)
    }
}
