// Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2.source: MediaSource,
// BaseMediaSource, ExtractorMediaSource, TrackGroupArray, BehindLiveWindowException), which the
// served ExoPlayer versions no longer have in this form. A media source here only records what
// it was built for: the uri, the content type (C.TYPE_*) and the data source factory.
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSource
import java.io.IOException

interface MediaSource {
    val uri: Uri

    /** One of C.TYPE_DASH, TYPE_SS, TYPE_HLS, TYPE_OTHER. */
    val type: Int
}

abstract class BaseMediaSource(
    override val uri: Uri,
    override val type: Int,
    val dataSourceFactory: DataSource.Factory?
) : MediaSource {
    override fun toString() = "${javaClass.simpleName}($uri)"
}

/** A progressive stream (mp3, mp4, ...). */
class ExtractorMediaSource(uri: Uri, dataSourceFactory: DataSource.Factory) :
    BaseMediaSource(uri, C.TYPE_OTHER, dataSourceFactory) {

    class Factory(private val dataSourceFactory: DataSource.Factory) {
        fun createMediaSource(uri: Uri) = ExtractorMediaSource(uri, dataSourceFactory)
    }
}

/** The track groups of a period. */
class TrackGroupArray

/** Thrown when a live stream's position has fallen out of its window. */
class BehindLiveWindowException : IOException()
