/*
 * Handles the reply to a PicPay payment request. It closes the progress dialog and clears
 * fazendoInscricao. A non-empty URL is opened, and the activity is then put into its
 * PicPay-processing state. A missing URL leads to an error alert built by FazerCompraPicPayAlert.
 */
package br.com.ixnorio.igreja.eventos

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import br.com.ixnorio.igreja.R
import org.jetbrains.anko.alert
import org.jetbrains.anko.browse

class FazerCompraPicPayHandler(
        private val activity: EventoPagamentoActivity,
        private val dialog: ProgressDialog
) : (String?, String?, Boolean) -> Unit {

    override fun invoke(url: String?, mensagem: String?, erroAttDados: Boolean) {
        this.dialog.dismiss()
        this.activity.fazendoInscricao = false

        if (!url.isNullOrEmpty()) {
            try {
                val i = Intent(Intent.ACTION_VIEW)

                i.data = Uri.parse(url)
                // Targets the PicPay app package. If starting that intent throws, the catch opens
                // the same URL in a browser instead.
                i.`package` = "com.picpay"

                this.activity.startActivity(i)
            } catch (e: Exception) {
                e.printStackTrace()

                this.activity.browse(url)
            }

            // Runs whether the app or the browser opened the URL.
            this.activity.processandoPicpay = true

            this.activity.showDialogProcessandoPicpay()
        } else {
            this.activity.alert(mensagem ?: activity.getString(R.string.evento_cartao_pagamento_fail),
                    null,
                    FazerCompraPicPayAlert(this.activity, erroAttDados))
                    .show()
        }
    }
}
