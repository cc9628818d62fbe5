/*
 * Builds the alert shown after a failed PicPay request. Its OK button opens CadastroActivity only
 * when erroAttDados is true, and otherwise does nothing beyond closing the alert.
 */
package br.com.ixnorio.igreja.eventos

import android.content.DialogInterface
import android.content.Intent
import br.com.ixnorio.igreja.conta.CadastroActivity
import org.jetbrains.anko.AlertBuilder

class FazerCompraPicPayAlert(
        private val activity: EventoPagamentoActivity,
        private val erroAttDados: Boolean) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.positiveButton(android.R.string.ok) {
            if (this.erroAttDados) {
                val cadastroIntent = Intent(this.activity, CadastroActivity::class.java)

                this.activity.startActivity(cadastroIntent)
            }
        }
    }
}
