// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubePlayer),
// which no registry here serves. A renderer stand-in: it plays nothing, but records what it is
// asked to load and play. Test hooks (read only by tests): YouTubePlayer.lastVideoId and
// YouTubePlayer.loadedVideoIds (every id passed to loadVideo, oldest first).
package com.google.android.youtube.player

interface YouTubePlayer {
    var isFullscreen: Boolean
    var fullscreenControlFlags: Int

    fun setShowFullscreenButton(show: Boolean)

    /** Loads the video and starts playing it. */
    fun loadVideo(videoId: String)

    fun play()

    /** What hands out players: a player view or fragment. */
    interface Provider {
        fun initialize(developerKey: String, listener: OnInitializedListener)
    }

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider, player: YouTubePlayer, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider, errorReason: YouTubeInitializationResult)
    }

    companion object {
        const val FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1
        const val FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2
        const val FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 4
        const val FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8

        /** The id most recently passed to loadVideo on any player, or null. */
        @Volatile
        var lastVideoId: String? = null

        /** Every id passed to loadVideo, oldest first. */
        val loadedVideoIds: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    }
}

/** The player a provider hands out: it records the calls and plays nothing. */
class RecordingYouTubePlayer internal constructor() : YouTubePlayer {
    override var isFullscreen = false
    override var fullscreenControlFlags = 0

    var showFullscreenButton = true
        private set

    /** The video this player holds, or null. */
    var videoId: String? = null
        private set

    var isPlaying = false
        private set

    override fun setShowFullscreenButton(show: Boolean) {
        showFullscreenButton = show
    }

    override fun loadVideo(videoId: String) {
        this.videoId = videoId
        isPlaying = true
        YouTubePlayer.lastVideoId = videoId
        YouTubePlayer.loadedVideoIds.add(videoId)
    }

    override fun play() {
        if (videoId != null) isPlaying = true
    }
}
