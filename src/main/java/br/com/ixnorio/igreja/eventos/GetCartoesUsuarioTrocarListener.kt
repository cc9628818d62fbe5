/*
 * Click listener that opens CartoesActivity with request code 332. It hands over the loaded card
 * list plus the activity's evento, ingressosComprar, taxas and idGatewayPagamento, and the result
 * returns to the activity under 332.
 */
package br.com.ixnorio.igreja.eventos

import android.view.View
import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import org.jetbrains.anko.startActivityForResult

class GetCartoesUsuarioTrocarListener(
        private val activity: EventoPagamentoActivity,
        private val cartoes: List<CartaoUsuario>,
        private val idGatewayPagamento: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        this.activity.startActivityForResult<CartoesActivity>(332,
                "cartoes" to this.cartoes,
                "evento" to this.activity.evento,
                "ingressos" to this.activity.ingressosComprar,
                "taxas" to this.activity.taxas,
                "idGatewayPagamento" to this.idGatewayPagamento)
    }
}
