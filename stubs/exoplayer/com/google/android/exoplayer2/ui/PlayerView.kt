// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ui.PlayerView, which the served
// ExoPlayer versions no longer have in this form. A plain FrameLayout that keeps its player and
// tracks whether its (not drawn) controller is shown, telling the visibility listener.
package com.google.android.exoplayer2.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.exoplayer2.Player

class PlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Told View.VISIBLE or View.GONE when the controller is shown or hidden. */
    fun interface ControllerVisibilityListener {
        fun onVisibilityChange(visibility: Int)
    }

    var player: Player? = null

    /** Whether the playback controls are used at all; hiding them when turned off. */
    var useController: Boolean = true
        set(value) {
            field = value
            if (!value) hideController()
        }

    var isControllerVisible: Boolean = false
        private set

    private var controllerVisibilityListener: ControllerVisibilityListener? = null

    fun setControllerVisibilityListener(listener: ControllerVisibilityListener?) {
        controllerVisibilityListener = listener
    }

    fun showController() {
        if (!useController || isControllerVisible) return
        isControllerVisible = true
        controllerVisibilityListener?.onVisibilityChange(View.VISIBLE)
    }

    fun hideController() {
        if (!isControllerVisible) return
        isControllerVisible = false
        controllerVisibilityListener?.onVisibilityChange(View.GONE)
    }
}
