/*
 * Reacts to the result of a purchase call. It closes the progress dialog and clears
 * fazendoInscricao first, then shows either a custom success dialog and the returned URL in a
 * browser, or an error alert.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity.RESULT_OK
import android.app.ProgressDialog
import android.widget.Button

import br.com.ixnorio.igreja.R
import org.jetbrains.anko.alert
import org.jetbrains.anko.browse

internal class BoletoCompraCallback(
        val activity: EventoPagamentoActivity,
        private val dialog: ProgressDialog)
    : (Boolean, String?, String?) -> Unit {

    override fun invoke(isSuccess: Boolean, failureCause: String?, url: String?) {
        dialog.dismiss()
        activity.fazendoInscricao = false
        if (isSuccess) {
            val dialogView = activity.layoutInflater.inflate(R.layout.dialog_inscricao_boleto, null)
            val alertDialog = activity.alert {
                customView = dialogView
                // Dismissing the success dialog sets RESULT_OK and finishes the activity.
                onCancelled {
                    activity.setResult(RESULT_OK)
                    activity.finish()
                }
            }.show()
            // The button is wired after show() so that the listener receives the dialog instance
            // that is on screen.
            dialogView
                    .findViewById<Button>(R.id.btnFinalizar)
                    .setOnClickListener(BoletoFinalizarClickListener(this, alertDialog))
            // If the URL is null or empty, the browser is skipped but the dialog still shows.
            if (url != null && url.isNotEmpty()) {
                activity.browse(url)
            }
        } else {
            activity.alert(failureCause ?: activity.getString(R.string.evento_boleto_pagamento_fail)) {
                positiveButton(android.R.string.ok) {}
            }.show()
        }
    }
}
