/*
 * Shows the user's saved cards for an event purchase and returns the one picked, or hands off to a
 * screen for adding a new card. onCreate sets up the toolbar and then calls getCartoesExtra, which
 * needs all five extras. The card list fills the RecyclerView, and the event, tickets, fees and
 * gateway id are passed unchanged to EventoNovoCartaoActivity. Picking a card sets RESULT_OK with
 * that card and closes the screen after a short delay. A RESULT_OK coming back from the new-card
 * screen closes this screen with RESULT_OK and no card.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import br.com.ixnorio.igreja.pagamento.CartoesAdapter
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar

import java.util.Timer

import kotlin.concurrent.schedule

import org.jetbrains.anko.startActivityForResult

class CartoesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cartoes)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.evento_novo_cartao_titulo))

        getCartoesExtra()
    }

    private fun getCartoesExtra() {
        // All five extras must be present; if any is missing, the screen shows an error toast and
        // closes without setting a result.
        val valid =
            intent.hasExtra("cartoes") &&
            intent.hasExtra("evento") &&
            intent.hasExtra("ingressos") &&
            intent.hasExtra("taxas") &&
            intent.hasExtra("idGatewayPagamento")

        if (valid) {
            // The cast is unchecked for the element type, so a list holding other objects would
            // only fail later, when an element is used as a CartaoUsuario.
            val cartoes = intent.getSerializableExtra("cartoes") as List<CartaoUsuario>

            findViewById<RecyclerView>(R.id.recyclerCartoes).layoutManager =
                LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.recyclerCartoes).adapter =
                CartoesAdapter(this, cartoes) { cartaoEscolhido ->
                    // The payment screen reads the chosen card from the "cartao" extra.
                    setResult(Activity.RESULT_OK, Intent().putExtra("cartao", cartaoEscolhido))
                    val timer = Timer()
                    // The task runs on the Timer's own background thread after 1500 ms, so the
                    // screen stays visible for a second and a half after the choice.
                    timer.schedule(1500) {
                        // Ends the timer's thread, which would otherwise stay alive after the task.
                        timer.cancel()
                        finish()
                    }
                }

            val evento = intent.getSerializableExtra("evento") as Evento
            val ingressos = intent.getSerializableExtra("ingressos") as List<IngressoComprar>
            val taxas = intent.getFloatExtra("taxas", 0f)
            val idGatewayPagamento = intent.getIntExtra("idGatewayPagamento", 0)

            findViewById<Button>(R.id.btnAddCartao).setOnClickListener {
                // Request code 452 is never compared in onActivityResult.
                startActivityForResult<EventoNovoCartaoActivity>(
                    452,
                    "evento" to evento,
                    "ingressos" to ingressos,
                    "taxas" to taxas,
                    "idGatewayPagamento" to idGatewayPagamento
                )
            }
        } else {
            Toast.makeText(this, R.string.evento_cartoes_error, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any RESULT_OK passes straight through, whatever the request code. The result Intent here
        // carries no "cartao" extra, unlike the card-choice path.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
