/*
 * Collects a prayer request from five text fields and checks them in order, stopping at the first
 * empty one with a toast. A valid request shows a non-cancellable progress dialog and is sent
 * through oracaoViewModel.cadastrarOracaoAnonima. Its callback dismisses the progress dialog, then
 * shows a success or error alert. That alert is set up by AlertaOracaoEnviada, so closing it ends
 * the screen whatever the result.
 */
package br.com.ixnorio.igreja.oracoes

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.widget.Toolbar

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initToolbar

import com.google.android.material.textfield.TextInputEditText

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.toast

class PedidoOracaoActivity: BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pedido_oracao)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // An optional "titulo" extra replaces the default toolbar title.
        val title =
            if (intent.hasExtra("titulo")) intent.getStringExtra("titulo") else getString(R.string.pedido_oracao_titulo)

        initToolbar(toolbar, title)

        // The fields are read when the button is clicked, so each tap sends what is typed at that
        // moment.
        findViewById<Button>(R.id.btnEnviar).setOnClickListener {
            val nome = findViewById<TextInputEditText>(R.id.nome).text.toString()
            val cidade = findViewById<TextInputEditText>(R.id.cidade).text.toString()
            val estado = findViewById<TextInputEditText>(R.id.estado).text.toString()
            val motivo = findViewById<TextInputEditText>(R.id.motivo).text.toString()
            val descricao = findViewById<TextInputEditText>(R.id.descricao).text.toString()

            btnEnviarClicked(nome, cidade, estado, motivo, descricao)
        }

    }

    private fun btnEnviarClicked(nome: String, cidade: String, estado: String, motivo: String, descricao: String) {
        // The when picks only the first empty field, so just one toast shows. For example, with
        // both nome and cidade empty, only the nome message appears. Empty means zero length, so a
        // field holding only spaces passes.
        val isValid = when {
            nome.isEmpty() -> {
                toast(R.string.pedido_oracao_nome_empty)
                false
            }
            cidade.isEmpty() -> {
                toast(R.string.pedido_oracao_cidade_empty)
                false
            }
            estado.isEmpty() -> {
                toast(R.string.pedido_oracao_estado_empty)
                false
            }
            motivo.isEmpty() -> {
                toast(R.string.pedido_oracao_motivo_empty)
                false
            }
            descricao.isEmpty() -> {
                toast(R.string.pedido_oracao_descricao_empty)
                false
            }
            else -> true
        }

        if (!isValid) return

        // Because it cannot be cancelled, the user stays on the screen until the send callback
        // dismisses it.
        val loadingDialog = indeterminateProgressDialog(message = R.string.pedido_oracao_loading) {
            setCancelable(false)
        }

        oracaoViewModel.cadastrarOracaoAnonima(nome, cidade, estado, motivo, descricao) { enviado ->
            loadingDialog.dismiss()
            // Closing the result alert in any way leaves the screen
            alert(getString(if (enviado) R.string.oracao_nova_sucesso else R.string.oracao_nova_erro), init = AlertaOracaoEnviada(this)).show()
        }
    }
}
