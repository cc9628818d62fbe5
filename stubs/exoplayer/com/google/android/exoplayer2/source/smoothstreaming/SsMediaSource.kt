// Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2.source.smoothstreaming:
// SsMediaSource, SsChunkSource, DefaultSsChunkSource), which the served ExoPlayer versions no
// longer have in this form. Records the uri and type only.
package com.google.android.exoplayer2.source.smoothstreaming

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.upstream.DataSource

class SsMediaSource(uri: Uri, val chunkSourceFactory: SsChunkSource.Factory, manifestDataSourceFactory: DataSource.Factory?) :
    BaseMediaSource(uri, C.TYPE_SS, manifestDataSourceFactory) {

    class Factory(
        private val chunkSourceFactory: SsChunkSource.Factory,
        private val manifestDataSourceFactory: DataSource.Factory?
    ) {
        fun createMediaSource(uri: Uri) = SsMediaSource(uri, chunkSourceFactory, manifestDataSourceFactory)
    }
}

interface SsChunkSource {
    interface Factory
}

class DefaultSsChunkSource {
    class Factory(val dataSourceFactory: DataSource.Factory) : SsChunkSource.Factory
}
