package br.com.ixnorio.igreja.videos

import android.os.Bundle
import android.view.WindowManager

import br.com.ixnorio.igreja.R

import com.google.android.youtube.player.YouTubePlayer

import kotlinx.android.synthetic.main.activity_youtube_fullscreen.*

/**
 * Plays the YouTube id of the "video" extra fullscreen; initialization failures go through
 * YouTubeFailureRecoveryActivity.
 */
class YoutubeFullscreenActivity : YouTubeFailureRecoveryActivity() {

    private var idVideo: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_fullscreen)
        // Fullscreen hides the status bar so the video fills the whole screen.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        idVideo = intent.getStringExtra("video") ?: ""
        youtubePlayerView.initialize(getString(R.string.youtube_api_key), this)
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        // A restored player resumes the video it already holds.
        if (!wasRestored) {
            player.isFullscreen = true
            player.loadVideo(idVideo)
        }
    }

    override fun getYouTubePlayerProvider(): YouTubePlayer.Provider = youtubePlayerView
}
