// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.
// YouTubeBaseActivity, YouTubePlayerFragment, YouTubePlayerView), which no registry here serves.
// Plain Android classes; initialize() answers onInitializationSuccess at once with a
// RecordingYouTubePlayer (see YouTubePlayer for the ids it records).
package com.google.android.youtube.player

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/** The activity that hosts YouTube player views. */
open class YouTubeBaseActivity : Activity()

/** A platform fragment showing a (black, empty) player area. */
class YouTubePlayerFragment : Fragment(), YouTubePlayer.Provider {
    /** The player handed out by the last initialize, or null. */
    var player: RecordingYouTubePlayer? = null
        private set

    override fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        val player = RecordingYouTubePlayer()
        this.player = player
        listener.onInitializationSuccess(this, player, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { setBackgroundColor(Color.BLACK) }

    companion object {
        @JvmStatic
        fun newInstance() = YouTubePlayerFragment()
    }
}

/** A (black, empty) player area placed in a layout. */
class YouTubePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), YouTubePlayer.Provider {

    /** The player handed out by the last initialize, or null. */
    var player: RecordingYouTubePlayer? = null
        private set

    init {
        setBackgroundColor(Color.BLACK)
    }

    override fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        val player = RecordingYouTubePlayer()
        this.player = player
        listener.onInitializationSuccess(this, player, false)
    }
}
