// Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2.trackselection: TrackSelector,
// DefaultTrackSelector, TrackSelection, AdaptiveTrackSelection, TrackSelectionArray), which the
// served ExoPlayer versions no longer have in this form. Nothing is selected: the stand-in
// player has no tracks.
package com.google.android.exoplayer2.trackselection

import com.google.android.exoplayer2.upstream.BandwidthMeter

abstract class TrackSelector

class DefaultTrackSelector(val adaptiveTrackSelectionFactory: TrackSelection.Factory?) : TrackSelector() {
    constructor() : this(null)
}

interface TrackSelection {
    interface Factory
}

class AdaptiveTrackSelection {
    class Factory(val bandwidthMeter: BandwidthMeter) : TrackSelection.Factory
}

/** The selected tracks of each renderer. */
class TrackSelectionArray
