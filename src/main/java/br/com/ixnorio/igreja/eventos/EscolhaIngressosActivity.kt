/*
 * Shows an event's ticket types so the user can pick quantities, then hands the chosen event to
 * AddUtilizadorActivity. onCreate reads the Evento and the already bought tickets from the intent
 * and builds a TipoIngressoAdapter. The adapter's callback rewrites the shared fields
 * quantidadeIngressos and total, and the continue button reads them. Paid events that accept cash
 * or transfer get a shaking info card with a dialog. When AddUtilizadorActivity returns RESULT_OK,
 * this screen passes RESULT_OK back and closes.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.prettyPrice

import kotlinx.android.synthetic.main.activity_escolha_ingressos.*
import kotlinx.android.synthetic.main.dialog_informacao_dinheiro.view.*
import kotlinx.android.synthetic.main.dialog_termos_participacao_evento.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivityForResult

/**
 * Activity que exibe a lista dos tipos de ingressos disponíveis para escolha do usuario assim que
 * acessa um evento.
 */
class EscolhaIngressosActivity : BaseActivity() {

    /**
     * Sum of quantidadeComprar over all ticket types, rebuilt from zero on every adapter callback;
     * continuing requires it to be above zero.
     */
    private var quantidadeIngressos = 0
    /**
     * Sum of quantity times price, with a null price counted as 0.
     */
    private var total = 0f
    private lateinit var adapter: TipoIngressoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_escolha_ingressos)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.evento_escolha_titulo))
        // Runs after setContentView because initInfoEvento writes to the layout's views.
        getEventoExtra()
        findViewById<Button>(R.id.btnVoltar).setOnClickListener { finish() }
    }

    /**
     * Verifica se existem os valores evento e ingressos no bundle. Se sim,
     * inicializa os componentes do layout com as informacoes do objeto evento recebido.
     * Senão, fecha a tela.
     */
    private fun getEventoExtra() {
        // Both extras must be present; if either is missing the screen closes without showing
        // anything.
        if (intent.hasExtra("evento") && intent.hasExtra("ingressos")) {
            val evento = intent.getSerializableExtra("evento") as Evento
            val ingressosJaComprados = intent.getSerializableExtra("ingressos") as List<Ingresso>
            initInfoEvento(evento, ingressosJaComprados)
        } else {
            finish()
        }
    }

    private fun initInfoEvento(evento: Evento, ingressosJaComprados: List<Ingresso>) {
        initFormasPagamento(evento)
        // Stores the count of tickets already bought on the Evento that is later sent on to
        // AddUtilizadorActivity.
        evento.qntIngresosComprados = ingressosJaComprados.size
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "tipos ingressos: ${evento.tiposIngresso}")
        }

        // The boolean is true only when flagAssumirTaxasServico is explicitly false, so a null
        // flag counts as the event absorbing fees.
        adapter = TipoIngressoAdapter(
                this,
                evento.tiposIngresso ?: emptyList(),
                evento.flagAssumirTaxasServico == false,
                { tipoIngressos ->
                    quantidadeIngressos = 0
                    // The callback gets the whole list, so totals are recomputed from scratch
                    // rather than adjusted. Example: 2 tickets at 10.0 plus 1 free ticket gives
                    // total 20.0 and quantity 3.
                    total = 0f
                    var temTaxa = false
                    for (tipoIngresso in tipoIngressos) {
                        val quantidadeComprar = tipoIngresso.quantidadeComprar
                        val valor = tipoIngresso.valor
                        total += quantidadeComprar.toFloat() * (valor ?: 0f)
                        quantidadeIngressos += quantidadeComprar
                        // The fee label appears only if some chosen ticket has a positive price
                        // and the event does not absorb fees; free tickets never trigger it.
                        if ((valor ?: 0f) > 0 && evento.flagAssumirTaxasServico == false &&
                                quantidadeComprar > 0) {
                            temTaxa = true
                        }
                    }
                    valorTotal.text = total.prettyPrice(this)
                    labelTaxaTotal.visibility = if (temTaxa) View.VISIBLE else View.GONE
                })
        // Shows the starting total of 0 before any selection.
        valorTotal.text = total.prettyPrice(this)
        recyclerIngressos.layoutManager = LinearLayoutManager(this)
        recyclerIngressos.adapter = adapter
        // The list does not scroll on its own, so it scrolls together with the surrounding layout.
        ViewCompat.setNestedScrollingEnabled(recyclerIngressos, false)
        btnContinuar.setOnClickListener { btnContinuarClicked(evento) }
    }

    private fun initFormasPagamento(evento: Evento) {
        if (!evento.gratuito) {
            // A null payment method list counts as no methods.
            val metodos = evento.metodosPagamento?.map { it.codigo } ?: emptyList()

            // Needs cash or transfer among the methods and a non-empty info text; otherwise the
            // card is hidden.
            val mostrarAlertaPagamento =
                (metodos.contains(Constants.METODO_DINHEIRO) || metodos.contains(Constants.METODO_TRANSFERENCIA))
                        && !evento.informacoesPagamentoDinheiroTransferencia.isNullOrEmpty()

            if (mostrarAlertaPagamento) {

                // The card stays visible and shakes to draw attention to the payment info.
                val anim = AnimationUtils.loadAnimation(this, R.anim.shake_animation)
                cardInfoDinheiro.startAnimation(anim)

                btnInfoDinheiro.setOnClickListener {
                    val dialogView =
                        layoutInflater.inflate(R.layout.dialog_informacao_dinheiro, null)
                    val dialog = alert {
                        customView = dialogView
                    }.show()
                    dialogView.textInformacao.text =
                        Html.fromHtml(evento.informacoesPagamentoDinheiroTransferencia)
                    dialogView.textInformacao.movementMethod = LinkMovementMethod.getInstance()
                    dialogView.btnEntendi.setOnClickListener { dialog.dismiss() }
                }

            } else {
                cardInfoDinheiro.visibility = View.GONE
                labelInfoDinheiro.visibility = View.GONE
            }

        } else {
            // Free events never show the payment info card.
            cardInfoDinheiro.visibility = View.GONE
            labelInfoDinheiro.visibility = View.GONE
        }
    }

    private fun btnContinuarClicked(evento: Evento) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "quantidade ingressos = $quantidadeIngressos")
        }
        // With no tickets selected, the click does nothing.
        if (quantidadeIngressos > 0) {
            // The terms dialog appears only when the event has participation info.
            if (!evento.informacoes.isNullOrEmpty()) {
                val alertaParticipacaoView =
                        layoutInflater.inflate(R.layout.dialog_termos_participacao_evento, null)
                val dialog = alert {
                    customView = alertaParticipacaoView
                }.show()
                alertaParticipacaoView.textTermos.text = Html.fromHtml(evento.informacoes)
                alertaParticipacaoView.textTermos.movementMethod = LinkMovementMethod.getInstance()
                alertaParticipacaoView.btnContinuar.setOnClickListener {
                    // If the checkbox is unchecked, the dialog stays open and a toast asks the
                    // user to accept.
                    if (alertaParticipacaoView.checkbox.isChecked) {
                        startActivityForResult<AddUtilizadorActivity>(
                                445,
                                "evento" to evento)
                        dialog.dismiss()
                    } else {
                        // mostra um alerta indicando que o usuario deve aceitar
                        Toast.makeText(
                                this,
                                R.string.evento_escolha_termos_aceitar, Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // Both branches use request code 445, but onActivityResult does not check the
                // request code.
                startActivityForResult<AddUtilizadorActivity>(
                        445,
                        "evento" to evento)
            }
        }
    }

    // retornou da tela de informar ocupante do ingresso
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result closes this screen; any other result leaves it open so the user can
        // change the selection.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
