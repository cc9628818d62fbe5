/*
 * Tests the podcast screen: playback through StreamingService via the Streaming helper, a progress
 * bar that follows the player, the share text, the title filter, and a second feed reached by
 * another menu code. Tests run with a 1200dp-high screen qualifier. abrir opens the screen through
 * its menu code and waits for laid-out rows; titulos reads the list the adapter currently shows.
 */
package br.com.ixnorio.igreja.podcast

import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.cultos.Streaming
import br.com.ixnorio.igreja.cultos.abrirMenu
import br.com.ixnorio.igreja.cultos.textoCompartilhado
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.holderAt
import br.com.ixnorio.igreja.streaming.StreamingService
import br.com.ixnorio.igreja.waitFor
import kotlinx.android.synthetic.main.activity_podcast.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class PodcastTest {

    private fun abrir(codigo: String): PodcastActivity {
        val tela = abrirMenu(codigo, PodcastActivity::class.java)
        // Waits for childCount > 0 as well, so holderAt finds a laid-out row.
        waitFor { tela.recyclerPodcasts.adapter != null && tela.recyclerPodcasts.childCount > 0 }
        return tela
    }

    /**
     * podcastsMostrar is the list after filtering, so it shrinks and grows with the search query.
     */
    private fun titulos(tela: PodcastActivity) = (tela.recyclerPodcasts.adapter as PodcastAdapter).podcastsMostrar.map { it.title }

    @Test
    fun episodesPlayPauseAndShare() {
        freshApp()
        val streaming = Streaming()
        val tela = abrir("MENU_PODCAST")
        assertEquals(listOf("Fé que move montanhas", "A graça de cada dia", "Família e fé"), titulos(tela))
        val linha = holderAt(tela.recyclerPodcasts, 0).itemView

        linha.findViewById<View>(R.id.play).performClick()
        // Play sends the service a NEW_URL_ACTION intent; entregar passes it on and returns it,
        // and only then does the player hold the episode URL.
        assertEquals(StreamingService.NEW_URL_ACTION, streaming.entregar()!!.getIntExtra(StreamingService.ACTION_KEY, -1))
        val player = streaming.player
        assertEquals("https://podcast.app.example/guara/ep3.mp3", player.mediaSource!!.uri.toString())
        assertTrue(player.playWhenReady)
        assertEquals(View.VISIBLE, linha.findViewById<View>(R.id.pause).visibility)
        // Each second the episode's bar follows the player.
        player.durationMs = 60_000
        player.seekTo(15_000)
        // With a 60 000 ms duration and a seek to 15 000 ms, one second of main-looper time
        // updates the bar to max 60000 and progress 15000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val barra = linha.findViewById<ProgressBar>(R.id.progressBar)
        assertEquals(listOf(60_000, 15_000), listOf(barra.max, barra.progress))

        linha.findViewById<View>(R.id.pause).performClick()
        // The pause intent must be delivered before playWhenReady turns false.
        streaming.entregar()
        assertFalse(player.playWhenReady)

        linha.findViewById<View>(R.id.compartilhar).performClick()
        // The shared text is the title, a newline, then the episode URL.
        assertEquals("Fé que move montanhas\nhttps://podcast.app.example/guara/ep3.mp3", shadowOf(tela).nextStartedActivity.textoCompartilhado())
    }

    @Test
    fun theTitleFilterAndTheAnchorFeed() {
        freshApp()
        val tela = abrir("MENU_PODCAST")
        // "FÉ" keeps "Fé que move montanhas" and "Família e fé" but drops "A graça de cada dia",
        // so matching ignores case; an empty query brings back all 3.
        tela.busca.setQuery("FÉ", false)
        assertEquals(listOf("Fé que move montanhas", "Família e fé"), titulos(tela))
        tela.busca.setQuery("", false)
        assertEquals(3, titulos(tela).size)

        // Another menu code opens a different feed in the same screen, here with one episode.
        assertEquals(listOf("Anchor: Salmos para a semana"), titulos(abrir("MENU_PODCAST_ANCHOR_guara")))
    }
}
