// Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2.source.hls: HlsMediaSource,
// HlsExtractorFactory), which the served ExoPlayer versions no longer have in this form.
// Records the uri, the type and the options the factory was given.
package com.google.android.exoplayer2.source.hls

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.upstream.DataSource

class HlsMediaSource(
    uri: Uri,
    dataSourceFactory: DataSource.Factory,
    val extractorFactory: HlsExtractorFactory,
    val allowChunklessPreparation: Boolean
) : BaseMediaSource(uri, C.TYPE_HLS, dataSourceFactory) {

    class Factory(private val dataSourceFactory: DataSource.Factory) {
        private var extractorFactory: HlsExtractorFactory = HlsExtractorFactory.DEFAULT
        private var allowChunklessPreparation = false

        fun setExtractorFactory(extractorFactory: HlsExtractorFactory): Factory {
            this.extractorFactory = extractorFactory
            return this
        }

        fun setAllowChunklessPreparation(allowChunklessPreparation: Boolean): Factory {
            this.allowChunklessPreparation = allowChunklessPreparation
            return this
        }

        fun createMediaSource(uri: Uri) =
            HlsMediaSource(uri, dataSourceFactory, extractorFactory, allowChunklessPreparation)
    }
}

/** Picks the extractor for HLS segments. */
interface HlsExtractorFactory {
    companion object {
        /** The standard choice. */
        val DEFAULT: HlsExtractorFactory = object : HlsExtractorFactory {
            override fun toString() = "HlsExtractorFactory.DEFAULT"
        }
    }
}
