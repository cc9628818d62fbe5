// Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2.C), which the served ExoPlayer
// versions no longer have in this form. Only the content-type constants the app compares
// Util.inferContentType against.
package com.google.android.exoplayer2

object C {
    /** A time that is not known. */
    const val TIME_UNSET = Long.MIN_VALUE + 1
    const val TYPE_DASH = 0
    const val TYPE_SS = 1
    const val TYPE_HLS = 2
    const val TYPE_OTHER = 3

    const val CONTENT_TYPE_DASH = TYPE_DASH
    const val CONTENT_TYPE_SS = TYPE_SS
    const val CONTENT_TYPE_HLS = TYPE_HLS
}
