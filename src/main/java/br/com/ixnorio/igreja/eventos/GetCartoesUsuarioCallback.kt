/*
 * Fills the card section of the payment screen once the user's card list arrives. It dismisses the
 * loading dialog and looks up the gateway id for the activity's current metodoPagamento. With
 * cards, it selects the first one, shows its name and masked number, and wires btnTrocar to
 * GetCartoesUsuarioTrocarListener. Without cards, it hides the card fields, shows tipoCartao, and
 * turns btnTrocar into an add button driven by GetCartoesUsuarioAdicionarListener.
 */
package br.com.ixnorio.igreja.eventos

import android.app.ProgressDialog
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.pagamento.CartaoUsuario

class GetCartoesUsuarioCallback(
        private val activity: EventoPagamentoActivity,
        private val dialog: ProgressDialog
) : (List<CartaoUsuario>?) -> Unit {

    override fun invoke(cartoes: List<CartaoUsuario>?) {
        this.dialog.dismiss()

        val gatewayInfo = this.activity.gatewaysInfo
                .find { it.codigoMetodoPagamento == this.activity.metodoPagamento }
        // When no gateway entry matches the current payment method, 0 is passed on as the id.
        val idGatewayPagamento = gatewayInfo?.idGatewayPagamento ?: 0

        // A null list takes the same path as an empty one.
        if (cartoes?.isNotEmpty() == true) {
            if (Log.isLoggable(this.activity.loggerTag, Log.INFO)) {
                Log.i(this.activity.loggerTag, "cartoes not empty")
            }

            // The first card becomes the selected one by default. The non-null assertion below
            // relies on this assignment.
            this.activity.cartaoEscolhido = cartoes[0]

            this.activity.findViewById<TextView>(R.id.nomeCartao).visibility = View.VISIBLE

            this.activity.findViewById<TextView>(R.id.nomeCartao).text = this.activity.cartaoEscolhido?.nome

            // Only the last four characters are shown after three masked dot groups. For example,
            // a card string ending in 1234 shows as the dot groups followed by 1234.
            this.activity.findViewById<TextView>(R.id.numeroCartao).text =
                    "\u2022\u2022\u2022 \u2022\u2022\u2022 \u2022\u2022\u2022 " +
                            this.activity.cartaoEscolhido!!.cartao.takeLast(4)

            this.activity.findViewById<Button>(R.id.btnTrocar)
                    .setOnClickListener(GetCartoesUsuarioTrocarListener(this.activity, cartoes,
                            idGatewayPagamento))
        } else {
            if (Log.isLoggable(this.activity.loggerTag, Log.INFO)) {
                Log.i(this.activity.loggerTag, "cartoes empty")
            }

            this.activity.findViewById<TextView>(R.id.numeroCartao).visibility =
                    View.GONE

            this.activity.findViewById<TextView>(R.id.nomeCartao).visibility =
                    View.GONE

            this.activity.findViewById<TextView>(R.id.tipoCartao).visibility =
                    View.VISIBLE

            // The same button now gets the add label and, below, the add-card listener in place of
            // the change flow.
            this.activity.findViewById<Button>(R.id.btnTrocar)
                    .setText(R.string.evento_forma_cartao_btn_adicionar)

            this.activity.findViewById<Button>(R.id.btnTrocar)
                    .setOnClickListener(GetCartoesUsuarioAdicionarListener(this.activity,
                            idGatewayPagamento))
        }
    }
}
