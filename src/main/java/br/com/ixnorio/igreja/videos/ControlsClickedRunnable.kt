/*
 * Hides the given activity's toolbar and, when the player's controller is in use, the controls;
 * the toolbar timer posts it to the UI thread.
 */
package br.com.ixnorio.igreja.videos

import android.view.View

import kotlinx.android.synthetic.main.activity_video_rtmp.*

class ControlsClickedRunnable(
        val activity: VideoExternoActivity
): Runnable {
    override fun run() {
        activity.toolbar.visibility = View.INVISIBLE
        if(activity.playerView.useController)
            activity.playerView.hideController()
    }

}
