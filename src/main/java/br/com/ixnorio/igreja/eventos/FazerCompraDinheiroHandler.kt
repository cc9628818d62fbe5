/*
 * Handles the result of a cash payment request. It first closes the progress dialog and clears the
 * activity's fazendoInscricao flag. On success it shows an alert with a custom view holding HTML
 * payment text, and the view's confirm button runs FazerCompraDinheiroConfirm. On failure it shows
 * a plain alert with an OK button from DinheiroOkAlert.
 */
package br.com.ixnorio.igreja.eventos

import android.app.ProgressDialog
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import br.com.ixnorio.igreja.R
import org.jetbrains.anko.alert

class FazerCompraDinheiroHandler(
        val activity: EventoPagamentoActivity,
        private val dialog: ProgressDialog
) : (Boolean, String?) -> Unit {

    override fun invoke(sucesso: Boolean, mensagem: String?) {
        this.dialog.dismiss()
        // Reset before branching, so it is cleared on both success and failure.
        this.activity.fazendoInscricao = false

        if (sucesso) {
            val view = this.activity.layoutInflater.inflate(R.layout.dialog_informacao_dinheiro, null)

            // The alert is shown before its view's fields are filled, and the returned dialog di
            // is handed to the button listener.
            val di = this.activity.alert(DinheiroAlert(this, view)).show()

            val textoInformacao = view.findViewById<TextView>(R.id.textInformacao)

            // A null payment text becomes an empty string, so the text view is left blank instead
            // of failing.
            textoInformacao.text = Html.fromHtml(
                    this.activity.evento.informacoesPagamentoDinheiroTransferencia ?: "")

            // Without LinkMovementMethod, links in the HTML text would not respond to taps.
            view.findViewById<TextView>(R.id.textInformacao)
                    .movementMethod = LinkMovementMethod.getInstance()

            view.findViewById<Button>(R.id.btnEntendi)
                    .setOnClickListener(FazerCompraDinheiroConfirm(this, di))
        } else {
            // Uses a string resource when the request returned no message.
            this.activity.alert(mensagem ?: activity.getString(R.string.evento_dinheiro_pagamento_fail),
                    null,
                    DinheiroOkAlert).show()
        }
    }
}
