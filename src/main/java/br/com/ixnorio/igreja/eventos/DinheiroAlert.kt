/*
 * Sets up an alert that shows a custom view. Cancelling it reports RESULT_OK and finishes the
 * handler's activity.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity.RESULT_OK
import android.content.DialogInterface
import android.view.View

import org.jetbrains.anko.AlertBuilder

internal class DinheiroAlert(
        private val callback: FazerCompraDinheiroHandler,
        private val view: View)
    : (AlertBuilder<DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.customView = view
        // No buttons are added here, so cancelling is the only exit this builder handles.
        builder.onCancelled {
            callback.activity.setResult(RESULT_OK)
            callback.activity.finish()
        }
    }
}
