/*
 * Places children in rows, and both onMeasure and onLayout repeat the same row-breaking walk, so
 * each child lands in the row whose height was measured for it. The maxLines setter and the
 * generateLayoutParams overrides feed that walk: a new limit forces a fresh measure and layout,
 * and every child carries MarginLayoutParams, which both passes cast to.
 */
package br.com.ixnorio.igreja.utils.FlowLayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out left to right in rows, starting a new row when the next child does not
 * fit. Children that would fall on a row past maxLines are not shown.
 */
class FlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Setting it calls requestLayout, so rows are measured and laid out again. The first row
     * always shows, so 0 or a negative value acts like 1.
     */
    var maxLines: Int = Int.MAX_VALUE
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With an UNSPECIFIED width there is no limit, so every child goes on a single row.
        val larguraMax = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
            else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var alturaLinha = 0
        var linhas = 1
        var larguraUsada = 0
        var escondendo = false
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // Every child that is not GONE is measured, hidden ones too, so its measured size is
            // current when onLayout reads it. With zero width used, each child may be as wide as
            // the whole parent.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            if (escondendo) continue
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The x > 0 test keeps a child wider than the row alone on its own row instead of
            // opening an empty one. Example: with 300 free and widths 120, 120 and 100, the third
            // child starts at x 240, and 340 > 300 sends it to a new row.
            if (x > 0 && x + w > larguraMax) {
                // Once the last allowed row is full, escondendo stays true, so any later child is
                // left out of the size, even a narrow one that would fit.
                if (linhas >= maxLines) {
                    escondendo = true
                    continue
                }
                linhas++
                y += alturaLinha
                x = 0
                alturaLinha = 0
            }
            x += w
            larguraUsada = maxOf(larguraUsada, x)
            alturaLinha = maxOf(alturaLinha, h)
        }
        val largura = larguraUsada + paddingLeft + paddingRight
        // The height is the sum of the earlier row heights in y, plus the height of the last row.
        val altura = y + alturaLinha + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(maxOf(largura, suggestedMinimumWidth), widthMeasureSpec),
            resolveSize(maxOf(altura, suggestedMinimumHeight), heightMeasureSpec)
        )
    }

    /**
     * Repeats the measuring walk against the final width, and places children from the top-left
     * corner inside the padding.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val larguraMax = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var alturaLinha = 0
        var linhas = 1
        var escondendo = false
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The !escondendo test stops row changes once hiding has begun.
            if (!escondendo && x > 0 && x + w > larguraMax) {
                if (linhas >= maxLines) {
                    escondendo = true
                } else {
                    linhas++
                    y += alturaLinha
                    x = 0
                    alturaLinha = 0
                }
            }
            if (escondendo) {
                // Past the last allowed row: laid out empty so it does not draw.
                child.layout(0, 0, 0, 0)
                continue
            }
            // The child is placed after its left and top margins, while x advances by its full
            // width plus both margins.
            val left = paddingLeft + x + lp.leftMargin
            val top = paddingTop + y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += w
            alturaLinha = maxOf(alturaLinha, h)
        }
    }

    /**
     * Children inflated from XML keep their margin attributes.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    /**
     * Params of any other type are turned into MarginLayoutParams by the copying
     * generateLayoutParams, so the casts in onMeasure and onLayout hold.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
