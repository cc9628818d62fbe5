/*
 * Builds a fresh LinearSmoothScroller for each smoothScrollToPosition call, with a fixed speed and
 * top snapping, and hands it to startSmoothScroll.
 */
package br.com.ixnorio.igreja.utils

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A GridLayoutManager whose smoothScrollToPosition scrolls slowly, snapping the target to the top.
 */
class SmoothGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            // The target item ends flush with the top edge instead of stopping at the nearest
            // visible edge.
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START

            // Milliseconds per pixel: at 480 dpi, 100/480 ≈ 0.21 ms, so one inch of travel takes
            // about 100 ms on any density.
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    companion object {
        private const val MILLISECONDS_PER_INCH = 100f
    }
}
