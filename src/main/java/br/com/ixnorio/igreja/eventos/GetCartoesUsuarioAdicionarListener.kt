/*
 * Click listener that starts EventoNovoCartaoActivity with request code 452. It passes the
 * activity's evento, ingressosComprar and taxas plus idGatewayPagamento under matching keys, so
 * the result returns to the activity under 452.
 */
package br.com.ixnorio.igreja.eventos

import android.view.View
import org.jetbrains.anko.startActivityForResult

class GetCartoesUsuarioAdicionarListener(
        private val activity: EventoPagamentoActivity,
        private val idGatewayPagamento: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        this.activity.startActivityForResult<EventoNovoCartaoActivity>(452,
                "evento" to this.activity.evento,
                "ingressos" to this.activity.ingressosComprar,
                "taxas" to this.activity.taxas,
                "idGatewayPagamento" to idGatewayPagamento)
    }
}
