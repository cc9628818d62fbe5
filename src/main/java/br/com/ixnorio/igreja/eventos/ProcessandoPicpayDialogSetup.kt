/*
 * Configures an alert to use the supplied view as its content. When the alert is cancelled,
 * ProcessandoPicpayCancelHandler sets RESULT_OK and finishes the activity.
 */
package br.com.ixnorio.igreja.eventos

import android.content.DialogInterface
import android.view.View
import org.jetbrains.anko.AlertBuilder

class ProcessandoPicpayDialogSetup(
        private val activity: EventoPagamentoActivity,
        private val view: View) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.customView = this.view
        builder.onCancelled(ProcessandoPicpayCancelHandler(this.activity))
    }
}
