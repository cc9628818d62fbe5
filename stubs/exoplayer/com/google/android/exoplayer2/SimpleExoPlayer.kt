// Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2.SimpleExoPlayer and
// ExoPlayerFactory), which the served ExoPlayer versions no longer have in this form.
// A renderer stand-in: it decodes nothing, but records what it is asked to play so the app's own
// code runs and can be checked:
//   preparedSources / mediaSource (each source's uri and type), playWhenReady, positionMs,
//   released, and SimpleExoPlayer.lastCreated (the newest player made by ExoPlayerFactory).
// Test hooks: reportError(error) delivers a playback error to the listeners, as a failing stream would;
// durationMs gives the media a length, as a decoded stream would report it.
package com.google.android.exoplayer2

import android.content.Context
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.TrackSelector

class SimpleExoPlayer internal constructor(
    val context: Context,
    val trackSelector: TrackSelector
) : ExoPlayer {
    private val playerListeners = mutableListOf<Player.EventListener>()
    private val exoListeners = mutableListOf<ExoPlayer.EventListener>()

    /** Every source passed to prepare, oldest first. */
    val preparedSources = mutableListOf<MediaSource>()

    /** The source being played, or null before the first prepare. */
    val mediaSource: MediaSource?
        get() = preparedSources.lastOrNull()

    /** The position asked for with seekTo, reset to 0 by a prepare that resets the position. */
    var positionMs: Long = 0
        private set

    var released: Boolean = false
        private set

    /** The playback position: nothing is decoded, so it stays where seekTo put it. */
    val currentPosition: Long
        get() = positionMs

    /** The media's length: nothing is decoded, so it is unknown unless a test sets it. */
    var durationMs: Long = C.TIME_UNSET

    val duration: Long
        get() = durationMs

    override var playbackState: Int = Player.STATE_IDLE
        private set

    override var playWhenReady: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyStateChanged()
            }
        }

    override fun addListener(listener: Player.EventListener) {
        playerListeners.add(listener)
    }

    override fun addListener(listener: ExoPlayer.EventListener) {
        exoListeners.add(listener)
    }

    override fun seekTo(positionMs: Long) {
        this.positionMs = positionMs
        playerListeners.toList().forEach { it.onSeekProcessed() }
        exoListeners.toList().forEach { it.onSeekProcessed() }
    }

    override fun prepare(mediaSource: MediaSource) = prepare(mediaSource, true, true)

    override fun prepare(mediaSource: MediaSource, resetPosition: Boolean, resetState: Boolean) {
        check(!released) { "prepare on a released player" }
        if (resetPosition) positionMs = 0
        preparedSources.add(mediaSource)
        // Nothing to fetch or decode here, so the player is ready at once.
        playbackState = Player.STATE_READY
        notifyStateChanged()
    }

    override fun release() {
        released = true
        playbackState = Player.STATE_IDLE
        playerListeners.clear()
        exoListeners.clear()
    }

    /** Test hook: delivers [error] to the listeners and leaves the player idle, as a failed stream does. */
    fun reportError(error: ExoPlaybackException) {
        playbackState = Player.STATE_IDLE
        playerListeners.toList().forEach { it.onPlayerError(error) }
        exoListeners.toList().forEach { it.onPlayerError(error) }
    }

    private fun notifyStateChanged() {
        playerListeners.toList().forEach { it.onPlayerStateChanged(playWhenReady, playbackState) }
        exoListeners.toList().forEach { it.onPlayerStateChanged(playWhenReady, playbackState) }
    }

    companion object {
        /** The newest player made by ExoPlayerFactory, for tests to inspect. */
        @JvmStatic
        var lastCreated: SimpleExoPlayer? = null
    }
}

object ExoPlayerFactory {
    @JvmStatic
    fun newSimpleInstance(context: Context, trackSelector: TrackSelector): SimpleExoPlayer =
        SimpleExoPlayer(context, trackSelector).also { SimpleExoPlayer.lastCreated = it }
}
