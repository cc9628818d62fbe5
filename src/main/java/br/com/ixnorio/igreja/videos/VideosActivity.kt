/*
 * Lists recent videos and, while a service is live, offers a button to watch it. onCreate hides
 * the live section and loads the list once, behind a progress dialog. onResume runs after onCreate
 * and again on every return to the screen. Each time, it asks cultosViewModel for the live state
 * and shows or hides that section. Tapping a list entry opens Vimeo videos in VideoExternoActivity
 * and all others in YoutubeFullscreenActivity.
 */
package br.com.ixnorio.igreja.videos

import android.content.Intent
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.initDarkToolbar

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class VideosActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videos)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, intent.getStringExtra("titulo"))

        // Starts hidden; getAoVivo, called from onResume, reveals it only when a live service is
        // reported.
        findViewById<LinearLayout>(R.id.aoVivo).visibility = GONE

        getVideosRecentes()
    }

    private fun getVideosRecentes() {
        // The user cannot dismiss the dialog; it closes only in the load callback below.
        val progress = indeterminateProgressDialog(getString(R.string.videos_carregando)) {
            setCancelable(false)
        }

        videoViewModel.getVideos{
            // The callback can arrive after the activity is destroyed. Dismissing the dialog or
            // touching views then is skipped.
            if (!isDestroyed) {
                progress.dismiss()

                // There are three outcomes. A non-empty list fills the RecyclerView. An empty list
                // shows the video_vazio text. A null result shows msgFailVideos with whatever text
                // it already has.
                if (it != null && it.isNotEmpty()) {
                    findViewById<RecyclerView>(R.id.recyclerVideos).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                    val onClickListener: (Video) -> Unit = {
                        if (it.isVimeo == true) {
                            startActivity<VideoExternoActivity>(
                                "idVimeo" to it.videoId,
                                "habilitarBotoes" to true
                            )
                        } else {
                            // The YouTube player receives the videoId under the "video" extra.
                            val intent = Intent(this, YoutubeFullscreenActivity::class.java)
                            intent.putExtra("video", it.videoId)
                            startActivity(intent)
                        }
                    }
                    // Builds the share text from SITE_URL, the site_lang string and the video id.
                    // For videoId "abc" the link ends in "/10/compartilhamento/video/abc".
                    val onShareClickListener: (Video) -> Unit = {
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        val shareYoutubeVideo = Constants.SITE_URL +
                                getString(R.string.site_lang) + "/10/compartilhamento/video/${it.videoId}"
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.video_compartilhar, it.title, shareYoutubeVideo))
                        sendIntent.type = "text/plain"
                        startActivity(sendIntent)
                    }
                    // Sharing is offered only when enabled in config and no video in the list is from Vimeo
                    val showShare = resources.getBoolean(R.bool.show_login_config) && it.none { video -> video.isVimeo == true }
                    // Passing null makes the adapter hide the share button on every row.
                    val adapter = VideosAdapter(this, it, onClickListener, if (showShare) onShareClickListener else null)
                    findViewById<RecyclerView>(R.id.recyclerVideos).adapter = adapter
                } else if (it != null) {
                    findViewById<TextView>(R.id.msgFailVideos).text = getString(R.string.video_vazio)
                    findViewById<TextView>(R.id.msgFailVideos).visibility = VISIBLE
                } else {
                    findViewById<TextView>(R.id.msgFailVideos).visibility = VISIBLE
                }
            }
        }
    }

    private fun getAoVivo() {
        cultosViewModel.getAoVivo {
            val cultoAoVivo = it?.cultoAoVivo
            // The live button appears only when cultoAoVivo exists, live is true and id is set.
            // Any other result, including a null response, hides both the section and the label.
            if (cultoAoVivo != null && cultoAoVivo.live == true && cultoAoVivo.id != null) {
                findViewById<LinearLayout>(R.id.aoVivo).visibility = VISIBLE
                findViewById<TextView>(R.id.labelVideos).visibility = VISIBLE
                findViewById<Button>(R.id.btnAoVivo).setOnClickListener {
                    val intent = Intent(this, YoutubeFullscreenActivity::class.java)
                    intent.putExtra("video", cultoAoVivo.id)
                    startActivity(intent)
                }
            } else {
                findViewById<LinearLayout>(R.id.aoVivo).visibility = GONE
                findViewById<TextView>(R.id.labelVideos).visibility = GONE
            }

        }
    }

    override fun onResume() {
        super.onResume()
        getAoVivo()
    }
}
