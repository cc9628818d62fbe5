/*
 * Checks the video list, the full-screen YouTube player and the external player under Robolectric,
 * against the videos and church data of the server that freshApp sets up. The tests open screens
 * from the home menu with abrirMenu and poll with waitFor for data that arrives later. They read
 * back what each player was handed through SimpleExoPlayer.lastCreated and
 * YouTubePlayer.lastVideoId, and set these to null before the checks that depend on them. The
 * h1200dp qualifier gives a screen 1200dp tall, which leaves room for the rows that childCount and
 * holderAt expect.
 */
package br.com.ixnorio.igreja.videos

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.StartApp.Companion.startToHome
import br.com.ixnorio.igreja.cultos.abrirMenu
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.holderAt
import br.com.ixnorio.igreja.startedBy
import br.com.ixnorio.igreja.waitFor
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import kotlinx.android.synthetic.main.activity_video_rtmp.*
import kotlinx.android.synthetic.main.activity_videos.*
import kotlinx.android.synthetic.main.activity_youtube_fullscreen.youtubePlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class VideosTest {

    private fun linha(tela: VideosActivity, i: Int) = holderAt(tela.recyclerVideos, i).itemView

    @Test
    fun videosOpenYoutubeVimeoAndTheLiveService() {
        freshApp()
        // Cleared first so that the later wait sees only a player created in this test.
        SimpleExoPlayer.lastCreated = null
        val tela = abrirMenu("MENU_VIDEOS", VideosActivity::class.java)
        // Waits until the three rows and the live button are both shown before reading the titles.
        waitFor { tela.recyclerVideos.childCount == 3 && tela.aoVivo.visibility == View.VISIBLE }
        assertEquals(listOf("Culto de Celebração - 13/12", "Estudo bíblico: Romanos 8", "Louvor da juventude"),
            (tela.recyclerVideos.adapter as VideosAdapter).videos.map { it.title })
        // The video without a date shows none.
        assertEquals("", linha(tela, 2).findViewById<TextView>(R.id.data).text.toString())

        linha(tela, 0).findViewById<View>(R.id.imagem).performClick()
        val youtube = shadowOf(tela).nextStartedActivity
        assertEquals(YoutubeFullscreenActivity::class.java.name, youtube.component?.className)
        val cheia = Robolectric.buildActivity(YoutubeFullscreenActivity::class.java, youtube).setup().get()
        // Building the full-screen screen from the intent is enough to hand the player the video
        // id.
        assertEquals("abcDEF12345", YouTubePlayer.lastVideoId)
        // Without the YouTube app the player offers it, and tries again when the user comes back.
        YouTubePlayer.lastVideoId = null
        // SERVICE_MISSING opens a dialog. Its positive button starts an activity for result, and a
        // cancelled result for that request makes the screen load the video again.
        cheia.onInitializationFailure(cheia.youtubePlayerView, YouTubeInitializationResult.SERVICE_MISSING)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(cheia).receiveResult(startedBy(cheia), Activity.RESULT_CANCELED, null)
        assertEquals("abcDEF12345", YouTubePlayer.lastVideoId)

        linha(tela, 1).findViewById<View>(R.id.imagem).performClick()
        val vimeo = shadowOf(tela).nextStartedActivity
        // The second row is a Vimeo video, so its id goes in the idVimeo extra.
        assertEquals("76979871", vimeo.getStringExtra("idVimeo"))
        Robolectric.buildActivity(VideoExternoActivity::class.java, vimeo).setup()
        // Polls because the source may be handed to the player only after setup returns.
        waitFor { SimpleExoPlayer.lastCreated?.mediaSource != null }
        assertEquals("https://vod.vimeo.example/76979871/master.m3u8", SimpleExoPlayer.lastCreated!!.mediaSource!!.uri.toString())

        tela.btnAoVivo.performClick()
        // The live button passes the stream id in the video extra.
        assertEquals("liveFAM0001", shadowOf(tela).nextStartedActivity.getStringExtra("video"))
    }

    @Test
    fun youtubeOnlyListsShareTheVideosPage() {
        val server = freshApp()
        // With this server entry removed, the list shows two rows.
        server.remove("videos", 2)
        val tela = abrirMenu("MENU_VIDEOS", VideosActivity::class.java)
        waitFor { tela.recyclerVideos.childCount == 2 }
        linha(tela, 0).findViewById<View>(R.id.content_share).performClick()
        // The shared text is the title, a newline, then the server's base URL followed by the
        // share path for church 10 and the video's YouTube id.
        assertEquals("Culto de Celebração - 13/12\n${server.baseUrl}pt/10/compartilhamento/video/abcDEF12345",
            shadowOf(tela).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun externalPlayerPlaysTheChurchStreamAndHidesTheControls() {
        val server = freshApp()
        // Setting servicoStreaming on church 10 to external_url makes the live menu item open the
        // external player.
        server.find("igrejas", 10)!!.addProperty("servicoStreaming", "external_url")
        val tela = abrirMenu("MENU_AOVIVO", VideoExternoActivity::class.java)
        // There is no wait here because the player already holds its source when abrirMenu
        // returns.
        val player = SimpleExoPlayer.lastCreated!!
        assertEquals("https://live.app.example/guara/index.m3u8", player.mediaSource!!.uri.toString())
        // An .m3u8 address plays as HLS, and playback starts without a tap.
        assertEquals(C.TYPE_HLS, player.mediaSource!!.type)
        assertTrue(player.playWhenReady)

        // One tap hides the toolbar and a second tap shows it again. The controls then hide by
        // themselves within the 8-second wait.
        tela.layoutControls.performClick()
        assertEquals(View.INVISIBLE, tela.findViewById<View>(R.id.toolbar).visibility)
        tela.layoutControls.performClick()
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.toolbar).visibility)
        waitFor(8000) { tela.findViewById<View>(R.id.toolbar).visibility == View.INVISIBLE }
    }

    /** What VideoExternoActivity, opened with [extras], hands the player. */
    private fun tocado(vararg extras: Pair<String, String>): MediaSource? {
        // Reset so that a source left by an earlier call is not mistaken for this one.
        SimpleExoPlayer.lastCreated = null
        val intent = Intent(ApplicationProvider.getApplicationContext(), VideoExternoActivity::class.java)
        extras.forEach { (nome, valor) -> intent.putExtra(nome, valor) }
        val tela = Robolectric.buildActivity(VideoExternoActivity::class.java, intent).setup().get()
        // Stops at either outcome: a source handed over, or the failure message shown. A null
        // return means the failure.
        waitFor { SimpleExoPlayer.lastCreated?.mediaSource != null || tela.msgFail.visibility == View.VISIBLE }
        return SimpleExoPlayer.lastCreated?.mediaSource
    }

    @Test
    fun theSourceAndItsMediaTypeFollowTheExtrasAndTheUrl() {
        freshApp()
        // Without the church's stream, nothing plays and the failure shows.
        assertNull(tocado())
        // The church's stream is available only after startToHome, as the later checks with no
        // extras show.
        startToHome()
        // The media type follows the URL's ending: .mpd is DASH, .ism/Manifest is Smooth
        // Streaming, .m3u8 is HLS, and anything else, such as .mp4, is TYPE_OTHER.
        assertEquals(mapOf("live.mpd" to C.TYPE_DASH, "live.ism/Manifest" to C.TYPE_SS, "live.m3u8" to C.TYPE_HLS, "aula.mp4" to C.TYPE_OTHER),
            listOf("live.mpd", "live.ism/Manifest", "live.m3u8", "aula.mp4").associateWith { tocado("urlExterno" to "https://tv.example/$it")!!.type })
        // A Vimeo id comes before an address, an address before the church's stream.
        assertEquals("https://vod.vimeo.example/76979871/master.m3u8", tocado("idVimeo" to "76979871", "urlExterno" to "https://tv.example/a.mp4")!!.uri.toString())
        // With no extras at all, the church's stream is played.
        assertEquals("https://live.app.example/guara/index.m3u8", tocado()!!.uri.toString())
        // A Vimeo video without an HLS stream plays nothing.
        assertNull(tocado("idVimeo" to "11110000"))
    }
}
