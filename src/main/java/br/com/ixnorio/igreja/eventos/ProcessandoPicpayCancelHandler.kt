/*
 * Cancellation handler that sets RESULT_OK on the activity and finishes it, returning control to
 * whatever started it.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.content.DialogInterface

class ProcessandoPicpayCancelHandler(
        private val activity: EventoPagamentoActivity) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        this.activity.setResult(Activity.RESULT_OK)

        this.activity.finish()
    }
}
