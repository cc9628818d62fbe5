// Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2.ExoPlaybackException,
// PlaybackParameters, Timeline), which the served ExoPlayer versions no longer have in this form.
package com.google.android.exoplayer2

import java.io.IOException

/** A playback failure; [type] tells where it came from. */
class ExoPlaybackException private constructor(val type: Int, cause: Throwable) : Exception(cause) {

    /** The loading error behind a TYPE_SOURCE failure. */
    val sourceException: IOException
        get() {
            check(type == TYPE_SOURCE) { "not a source error" }
            return cause as IOException
        }

    companion object {
        const val TYPE_SOURCE = 0
        const val TYPE_RENDERER = 1
        const val TYPE_UNEXPECTED = 2

        @JvmStatic
        fun createForSource(cause: IOException) = ExoPlaybackException(TYPE_SOURCE, cause)
    }
}

/** Playback speed and pitch. */
class PlaybackParameters(val speed: Float, val pitch: Float)

/** The structure of what is being played. */
open class Timeline
