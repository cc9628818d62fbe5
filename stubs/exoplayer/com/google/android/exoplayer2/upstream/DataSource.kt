// Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2.upstream: DataSource,
// DefaultDataSourceFactory, BandwidthMeter, DefaultBandwidthMeter), which the served ExoPlayer
// versions no longer have in this form. Nothing is fetched; the factory keeps its user agent.
package com.google.android.exoplayer2.upstream

import android.content.Context

interface DataSource {
    interface Factory
}

class DefaultDataSourceFactory(val context: Context, val userAgent: String) : DataSource.Factory

interface BandwidthMeter

class DefaultBandwidthMeter : BandwidthMeter
