// Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2.source.dash: DashMediaSource,
// DashChunkSource, DefaultDashChunkSource), which the served ExoPlayer versions no longer have in
// this form. Records the uri and type only.
package com.google.android.exoplayer2.source.dash

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.upstream.DataSource

class DashMediaSource(uri: Uri, val chunkSourceFactory: DashChunkSource.Factory, manifestDataSourceFactory: DataSource.Factory?) :
    BaseMediaSource(uri, C.TYPE_DASH, manifestDataSourceFactory) {

    class Factory(
        private val chunkSourceFactory: DashChunkSource.Factory,
        private val manifestDataSourceFactory: DataSource.Factory?
    ) {
        fun createMediaSource(uri: Uri) = DashMediaSource(uri, chunkSourceFactory, manifestDataSourceFactory)
    }
}

interface DashChunkSource {
    interface Factory
}

class DefaultDashChunkSource {
    class Factory(val dataSourceFactory: DataSource.Factory) : DashChunkSource.Factory
}
