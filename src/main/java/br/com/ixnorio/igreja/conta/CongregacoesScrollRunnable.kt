/*
 * Scrolls the activity's scroll view toward its end, first logging the view's y and bottom when
 * INFO logging is enabled for the activity's tag.
 */
package br.com.ixnorio.igreja.conta

import android.util.Log
import android.widget.ScrollView
import br.com.ixnorio.igreja.R

class CongregacoesScrollRunnable(private val activity: CadastroActivity) : Runnable {


    override fun run() {
        val loggerTag = activity.loggerTag
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(
                loggerTag,
                "3 scroll y ${activity.findViewById<ScrollView>(R.id.scroll).y} / scrolll bottom ${activity.findViewById<ScrollView>(R.id.scroll).bottom}"
            )
        }
        // The bottom edge, a coordinate in the parent, serves as the scroll offset; ScrollView
        // clamps it to the content's range.
        activity.findViewById<ScrollView>(R.id.scroll).scrollTo(0, activity.findViewById<ScrollView>(R.id.scroll).bottom)
    }
}
