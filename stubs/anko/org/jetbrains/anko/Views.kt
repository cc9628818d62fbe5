// Stand-in for Anko's view and dimension helpers (org.jetbrains.anko: dip, childrenSequence,
// childrenRecursiveSequence), which no registry here serves. Written from the app's call sites.
package org.jetbrains.anko

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

/** [value] density-independent pixels in pixels for this context's display. */
fun Context.dip(value: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

/** The direct children of this view (none unless it is a ViewGroup). */
fun View.childrenSequence(): Sequence<View> {
    val group = this as? ViewGroup ?: return emptySequence()
    return (0 until group.childCount).asSequence().map { group.getChildAt(it) }
}

/** Every descendant of this view, depth first, not the view itself. */
fun View.childrenRecursiveSequence(): Sequence<View> = sequence {
    for (child in childrenSequence()) {
        yield(child)
        yieldAll(child.childrenRecursiveSequence())
    }
}
