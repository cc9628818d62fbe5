/*
 * Handles a purchase result made of a ticket list, a failure text and a failure flag. It always
 * closes the progress dialog and clears fazendoInscricao before branching. A non-empty list sets
 * RESULT_OK, finishes the activity and opens EventoConfirmacaoActivity with the tickets and the
 * event. Otherwise isFailure decides between an error alert and a custom dialog.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity.RESULT_OK
import android.app.ProgressDialog
import android.widget.Button

import br.com.ixnorio.igreja.R
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

internal class CartaoSalvoCompraCallback(val activity: EventoPagamentoActivity,
                                         private val dialog: ProgressDialog)
    : (List<Ingresso>?, String?, Boolean) -> Unit {

    override fun invoke(novosIngressos: List<Ingresso>?, failureCause: String?, isFailure: Boolean) {
        dialog.dismiss()
        activity.fazendoInscricao = false
        // An empty list counts the same as null, so it goes to the failure or pending branch.
        if (novosIngressos != null && novosIngressos.isNotEmpty()) {
            activity.setResult(RESULT_OK)
            activity.finish()
            activity.startActivity<EventoConfirmacaoActivity>(
                    "ingressos" to novosIngressos,
                    "evento" to activity.evento)
        } else {
            if (isFailure) {
                // If failureCause is null, a generic string resource is shown instead.
                activity.alert(failureCause ?: activity.getString(R.string.evento_cartao_pagamento_fail)) {
                    positiveButton(android.R.string.ok) {}
                }.show()
            } else {
                // No tickets and no failure: the payment is still under analysis
                val dialogView = activity
                        .layoutInflater
                        .inflate(R.layout.dialog_inscricao_cartao_analise, null)
                val alertDialog = activity.alert {
                    customView = dialogView
                    // Cancelling the pending dialog also reports RESULT_OK and finishes the
                    // activity.
                    onCancelled {
                        activity.setResult(RESULT_OK)
                        activity.finish()
                    }
                }.show()
                dialogView
                        .findViewById<Button>(R.id.btnFinalizarCartao)
                        .setOnClickListener(CartaoSalvoFinalizarClickListener(this, alertDialog))
            }
        }
    }
}
