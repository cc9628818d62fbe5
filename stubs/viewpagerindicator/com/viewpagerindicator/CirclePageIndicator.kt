// Stand-in for com.viewpagerindicator.CirclePageIndicator (ViewPagerIndicator), whose served
// artifact has no classes. Written from the app's calls (setViewPager, radius): a View that draws
// one circle per page of an androidx ViewPager in a centred row, the current page filled and the
// others outlined, following the pager as it scrolls.
package com.viewpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class CirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    private val density = context.resources.displayMetrics.density

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = 0xFF757575.toInt()
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
        color = 0xFFBDBDBD.toInt()
    }

    /** The radius of each circle, in pixels. */
    var radius: Float = 3 * density
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    private var viewPager: ViewPager? = null
    private var currentPage = 0
    private var pageOffset = 0f
    private var scrolling = false

    /** Follows [view]'s pages from now on. */
    fun setViewPager(view: ViewPager) {
        viewPager?.removeOnPageChangeListener(this)
        viewPager = view
        view.addOnPageChangeListener(this)
        currentPage = view.currentItem
        pageOffset = 0f
        requestLayout()
        invalidate()
    }

    private val pageCount: Int
        get() = viewPager?.adapter?.count ?: 0

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        currentPage = position
        pageOffset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        // While dragging, onPageScrolled keeps the position; a selection without scrolling
        // (setCurrentItem without smooth scroll) moves the filled circle here.
        if (!scrolling) {
            currentPage = position
            pageOffset = 0f
        }
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {
        scrolling = state != ViewPager.SCROLL_STATE_IDLE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = pageCount
        val stroke = strokePaint.strokeWidth
        val wantedWidth = paddingLeft + paddingRight + (if (count > 0) (count * 2 * radius + (count - 1) * radius + stroke).toInt() + 1 else 0)
        val wantedHeight = paddingTop + paddingBottom + (2 * radius + stroke).toInt() + 1
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount
        if (count == 0) return
        val step = 3 * radius
        val rowWidth = (count - 1) * step
        val contentWidth = width - paddingLeft - paddingRight
        val startX = paddingLeft + contentWidth / 2f - rowWidth / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val outline = radius - strokePaint.strokeWidth / 2f
        for (i in 0 until count) {
            canvas.drawCircle(startX + i * step, cy, outline, strokePaint)
        }
        val selected = currentPage.coerceIn(0, count - 1) + pageOffset
        canvas.drawCircle(startX + selected * step, cy, radius, fillPaint)
    }
}
