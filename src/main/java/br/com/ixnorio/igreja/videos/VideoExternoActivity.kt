/*
 * Plays a video fullscreen in landscape with ExoPlayer, taking the source URL from the launching
 * intent or from stored preferences. onCreate resolves the URL, asynchronously for a Vimeo id, and
 * initPlayer then builds the player, sets up the controls and picks a media source type from the
 * URL. The activity listens to its own player: it shows a progress view while buffering, and a
 * failure message with the toolbar on errors. Unless the intent enables the player buttons, taps
 * on an overlay toggle the toolbar, and a Timer field, replaced on each reveal, hides it again
 * after three seconds. Lifecycle callbacks pause, resume and finally release the player and cancel
 * the timer.
 */
package br.com.ixnorio.igreja.videos

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import kotlinx.android.synthetic.main.activity_video_rtmp.*

import java.util.Timer
import java.util.TimerTask

/**
 * Registers itself as its player's event listener in initPlayer; only the state-change and error
 * callbacks act on the UI.
 */
class VideoExternoActivity : BaseActivity(), ExoPlayer.EventListener {

    /**
     * Null until initPlayer runs with a URL, and null again after releasePlayer, so every use goes
     * through a safe call.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * A java.util.Timer cannot be reused once cancelled, so controlsClicked swaps in a new
     * instance before scheduling; onDestroy cancels whichever one is current.
     */
    private var timerToolbar: Timer = Timer()
    // Shows the toolbar again when the system leaves fullscreen
    private val fullscreenListener = View.OnSystemUiVisibilityChangeListener {
        // A value with the FULLSCREEN bit set leaves the toolbar as it is, so hiding it again is
        // left to the timer or the controller listener.
        if ((it and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) toolbar.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_rtmp)

        // A missing titulo extra gives an empty title instead of null.
        initDarkToolbar(toolbar, if(intent.hasExtra("titulo")) intent.getStringExtra("titulo") else "")

        // The URL lookup starts first; for a Vimeo id it returns before playback starts, so the
        // flags below are applied while the request is in flight.
        getUrlVimeo()
        initUiFlags()
        // Runs after initUiFlags, so its flag set, which adds low profile, is the one left on the
        // decor view.
        goFullscreen()
    }

    /**
     * Picks the source by priority: a Vimeo id, then an external URL, then the streaming URL
     * stored in Prefs. Each branch ends in initPlayer or, for a Vimeo lookup that yields nothing,
     * in the failure state.
     */
    private fun getUrlVimeo() {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "getUrlVimeo tem extra ${intent.hasExtra("idVimeo")}")
        }
        if (intent.hasExtra("idVimeo")) {
            // The progress view stays visible until the player's state callback or the failure
            // branch below hides it.
            progress.visibility = View.VISIBLE
            videoViewModel.getVideoVimeoUrl(intent.getStringExtra("idVimeo")) {
                // A null result and an empty result both count as failure; this branch also hides
                // the progress view shown above, which initPlayer's null check does not.
                if (it != null && it.isNotEmpty()) {
                    initPlayer(it)
                } else {
                    progress.visibility = View.GONE
                    msgFail.visibility = View.VISIBLE
                    toolbar.visibility = View.VISIBLE
                }
            }
        } else if(intent.hasExtra("urlExterno")) {
            // getStringExtra can still return null here, and initPlayer turns that into the
            // failure message.
            initPlayer(intent.getStringExtra("urlExterno"))
        } else {
            val infoIgreja = Prefs(this).infoIgreja
            // If no church info is stored, null reaches initPlayer and the failure message shows.
            initPlayer(infoIgreja?.urlStreaming)
        }
    }

    private fun initPlayer(videoUrl: String?) {
        // Without a URL there is nothing to play, so the failure message shows instead.
        if (videoUrl == null) {
            msgFail.visibility = View.VISIBLE
            toolbar.visibility = View.VISIBLE
            return
        }
        val bandwidthMeter = DefaultBandwidthMeter()
        // Adaptive selection uses the bandwidth meter's estimates to switch between variants of a
        // track, such as HLS renditions.
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector)
        // The view is bound before prepare, and the activity subscribes so that buffering and
        // errors update the UI.
        playerView.player = player
        player?.addListener(this)

        // Controls are set up only once a player exists, so the null-URL path never attaches the
        // tap or controller listeners.
        initControls()

        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "JalreVio App"))
        val uri = Uri.parse(videoUrl)
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "url=$videoUrl /// type ${Util.inferContentType(Uri.parse(videoUrl))}")
        }
        // inferContentType goes by the URL's extension: a path ending in .m3u8 gives C.TYPE_HLS,
        // .mpd gives C.TYPE_DASH, .ism gives C.TYPE_SS, and anything else, such as a plain .mp4
        // file, falls to the extractor source.
        val mediaSource: BaseMediaSource =
                when (Util.inferContentType(Uri.parse(videoUrl))) {
                    C.TYPE_HLS ->
                        HlsMediaSource.Factory(dataSourceFactory)
                                .setExtractorFactory(HlsExtractorFactory.DEFAULT)
                                .createMediaSource(uri)
                    C.TYPE_DASH ->
                        DashMediaSource.Factory(
                                DefaultDashChunkSource.Factory(dataSourceFactory),
                                dataSourceFactory)
                                .createMediaSource(uri)
                    C.TYPE_SS ->
                        SsMediaSource.Factory(
                                DefaultSsChunkSource.Factory(dataSourceFactory),
                                dataSourceFactory)
                                .createMediaSource(uri)
                    // TYPE_OTHER and any unknown type share the progressive extractor source.
                    C.TYPE_OTHER ->
                        ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                    else -> ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                }
        player?.prepare(mediaSource)
        // Playback starts as soon as enough is buffered; onResume sets this again after a pause.
        player?.playWhenReady = true
    }

    private fun initControls() {
        // Both conditions must hold: the extra is present and true. In that case the player's own
        // controller drives the toolbar; otherwise taps on the overlay do.
        if (intent.hasExtra("habilitarBotoes") and intent.getBooleanExtra("habilitarBotoes", false)) {
            playerView.useController = true
            // The overlay is made non-clickable so that it does not take the taps the player view
            // uses to toggle its controller.
            layoutControls.isClickable = false
            // Keeps the toolbar in step with the controller: shown when the controller shows, and
            // hidden (INVISIBLE, so the layout keeps its space) otherwise.
            playerView.setControllerVisibilityListener { visibilityControls ->
                if (visibilityControls == View.VISIBLE)
                    toolbar.visibility = View.VISIBLE
                else
                    toolbar.visibility = View.INVISIBLE
            }
        } else
            layoutControls.setOnClickListener {
                controlsClicked()
            }
    }

    /**
     * Toggles the toolbar: a visible one hides at once and its timer is cancelled; a hidden one
     * shows and is scheduled to hide again.
     */
    private fun controlsClicked() {
        if (toolbar.visibility == View.VISIBLE) {
            toolbar.visibility = View.INVISIBLE
            if (playerView.useController)
                playerView.hideController()
            //Cancel timer default
            timerToolbar.cancel()
        } else {
            toolbar.visibility = View.VISIBLE
            if (playerView.useController)
                playerView.showController()

            // Hides the toolbar and controls again after 3 seconds
            timerToolbar.cancel()
            // Scheduling on a cancelled Timer throws IllegalStateException, so each reveal needs a
            // fresh instance.
            timerToolbar = Timer()
            timerToolbar.schedule(object : TimerTask() {
                override fun run() {
                    // A TimerTask runs on the timer's background thread, so the view changes are
                    // posted to the UI thread through ControlsClickedRunnable.
                    runOnUiThread(ControlsClickedRunnable(this@VideoExternoActivity))
                }
            }, 3000)
        }
    }

    /**
     * These listener callbacks are left empty; only state changes and errors affect the UI.
     */
    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {}

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {}

    override fun onSeekProcessed() {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    /**
     * Every state other than buffering (ready, ended, idle) hides the progress view; the safe call
     * tolerates a missing view.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when(playbackState) {
            Player.STATE_BUFFERING -> progress?.apply { visibility = View.VISIBLE }
            else -> progress?.apply { visibility = View.GONE }
        }

    }

    override fun onPlayerError(error: ExoPlaybackException) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "onPlayerError")
        }
        error.printStackTrace()
        // The player is not released here; the failure message and the toolbar stay on screen.
        msgFail.visibility = View.VISIBLE
        toolbar.visibility = View.VISIBLE
    }

    override fun onPositionDiscontinuity(reason: Int) {}

    private fun releasePlayer() {
        player?.release()
        // Clearing the reference turns the safe calls in later lifecycle callbacks into no-ops.
        player = null
    }

    override fun onResume() {
        super.onResume()
        player?.playWhenReady = true
        // Reapplies fullscreen, which the system may have cleared while the activity was away,
        // along with restarting playback.
        goFullscreen()
    }

    override fun onPause() {
        super.onPause()
        // On API 23 and below, playback stops when the activity pauses. From API 24 the activity
        // can stay visible while paused in multi-window mode, so onStop does it instead.
        if (Util.SDK_INT <= 23) {
            player?.playWhenReady = false
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23) {
            player?.playWhenReady = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "Exo_onDestroy: ")
        }
        // Releases the player, stops any pending hide task and then clears the UI flags on the
        // decor view.
        releasePlayer()
        timerToolbar.cancel()
        exitFullscreen()
    }

    /**
     * Applies immersive flags and registers fullscreenListener; goFullscreen later replaces these
     * flags with a set that adds low profile.
     */
    private fun initUiFlags() {
        window.decorView?.let { decorView ->
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
            decorView.setOnSystemUiVisibilityChangeListener(fullscreenListener)

            // Landscape is requested inside the let, so it depends on the decor view being
            // present.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private fun goFullscreen() {
        setUiFlags(true)
    }

    private fun exitFullscreen() {
        setUiFlags(false)
    }

    private fun setUiFlags(fullscreen: Boolean) {
        // False clears every flag to 0; both cases request landscape.
        window.decorView?.let { decorView ->
            decorView.systemUiVisibility = if (fullscreen) getFullscreenUiFlags() else 0
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * The same flags initUiFlags sets, plus SYSTEM_UI_FLAG_LOW_PROFILE, which dims the remaining
     * system UI.
     */
    private fun getFullscreenUiFlags(): Int {
        return (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LOW_PROFILE)
    }

}
