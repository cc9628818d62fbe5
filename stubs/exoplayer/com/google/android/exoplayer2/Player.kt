// Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2.Player, ExoPlayer and their
// EventListener interfaces), which the served ExoPlayer versions no longer have in this form.
// Written from the app's call sites. The two listener interfaces are separate because the app
// implements them with different nullability (the library declared them in Java); a
// SimpleExoPlayer takes either.
package com.google.android.exoplayer2

import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

interface Player {
    /** Whether playback runs once the player is ready. */
    var playWhenReady: Boolean

    /** One of the STATE_ constants. */
    val playbackState: Int

    fun addListener(listener: Player.EventListener)

    fun seekTo(positionMs: Long)

    fun release()

    /** Player events; every method has an empty default. */
    interface EventListener {
        fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {}
        fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {}
        fun onLoadingChanged(isLoading: Boolean) {}
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
        fun onRepeatModeChanged(repeatMode: Int) {}
        fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
        fun onPlayerError(error: ExoPlaybackException?) {}
        fun onPositionDiscontinuity(reason: Int) {}
        fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
        fun onSeekProcessed() {}
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}

interface ExoPlayer : Player {
    /** Plays [mediaSource] from the start, dropping any earlier timeline. */
    fun prepare(mediaSource: MediaSource)

    fun prepare(mediaSource: MediaSource, resetPosition: Boolean, resetState: Boolean)

    fun addListener(listener: ExoPlayer.EventListener)

    /** The player events under ExoPlayer's name; every method has an empty default. */
    interface EventListener {
        fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {}
        fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {}
        fun onLoadingChanged(isLoading: Boolean) {}
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
        fun onRepeatModeChanged(repeatMode: Int) {}
        fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
        fun onPlayerError(error: ExoPlaybackException) {}
        fun onPositionDiscontinuity(reason: Int) {}
        fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
        fun onSeekProcessed() {}
    }
}
