/*
 * Shows the tickets being bought for an event and lets the user choose cash, PicPay, boleto or
 * card, then sends the registration request for that method. onCreate reads the event and tickets
 * from the intent, adds up the ticket prices and asks for the payment gateways. Only when the
 * gateways arrive are the method cards shown, one preselected and the fee computed, so taxas
 * always matches metodoPagamento. Confirming checks the user's registration data, may first open
 * AtualizaDadosFragment, then starts one purchase guarded by fazendoInscricao. Cards chosen
 * elsewhere come back through onActivityResult, and a pending PicPay payment is checked again on
 * every onResume.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.conta.AtualizaDadosFragment
import br.com.ixnorio.igreja.igreja.GatewayPagamento
import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.prettyPrice
import kotlinx.android.synthetic.main.activity_evento_pagamento.*
import kotlinx.android.synthetic.main.dialog_cvv.view.*
import kotlinx.android.synthetic.main.dialog_inscricao_cartao_analise.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class EventoPagamentoActivity : BaseActivity() {

    lateinit var evento: Evento
    lateinit var ingressosComprar: List<IngressoComprar>
    /**
     * Card used by compraCartaoSalvo; filled from the "cartao" result in onActivityResult, and
     * stays null until a card is set.
     */
    internal var cartaoEscolhido: CartaoUsuario? = null
    /**
     * Kept true while a purchase request is in flight, so the four purchase methods start at most
     * one request at a time; internal so the helper callbacks that receive this activity can read
     * it.
     */
    internal var fazendoInscricao = false
    /**
     * While true, onResume polls for issued tickets and a late card-purchase result is dropped
     * instead of being handled.
     */
    internal var processandoPicpay = false
    /**
     * Held so that both the dialog's own button and a successful ticket poll can dismiss the same
     * dialog.
     */
    private var dialogProcessandoPicpay: DialogInterface? = null
    /**
     * Sum of ticket prices; built with += in initEventoInfo, so that method must run only once per
     * instance or the total doubles.
     */
    private var total = 0f
    /**
     * Fee for the current method, recomputed by calculaTaxas and sent with every purchase request.
     */
    internal var taxas = 0f
    /**
     * Empty until initFormasPagamento selects a method; while empty, btnConfirmarClicked matches
     * no branch and does nothing.
     */
    internal var metodoPagamento = ""
    internal var gatewaysInfo: List<GatewayPagamento> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evento_pagamento)


        // When either extra is missing only a toast appears: the gateways are never loaded, no
        // method is selected and the confirm button has no effect.
        getEventoExtra()

        // toolbar basic bar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.evento_pagamento_titulo))


        btnConfirmar.setOnClickListener {
            btnConfirmarClicked()
        }
    }

    private fun getEventoExtra() {

        if (!intent.hasExtra("evento") || !intent.hasExtra("ingressos")) {
            toast(R.string.evento_erro)
        } else {
            evento = intent.getSerializableExtra("evento") as Evento
            ingressosComprar = intent.getSerializableExtra("ingressos") as List<IngressoComprar>

            // initEventoInfo runs before the gateway request, so total is already set when
            // calculaTaxas first uses it.
            initEventoInfo()
            getInfoGateways()

        }

    }


    private fun initEventoInfo() {

        try {

            // A ticket type with a null valor counts as zero; for example, tickets priced 30 and
            // null give a total of 30.
            ingressosComprar.forEach { ingresso ->
                total += ingresso.tipoIngresso.valor ?: 0f
            }

            // Only an exact zero total shows the free label; any other amount is formatted as a
            // price.
            valorTotal.text =
                    if (total == 0f) getString(R.string.evento_valor_gratis)
                    else total.prettyPrice(this)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        initIngressos()
    }

    private fun initIngressos() {
        recyclerIngressos.layoutManager = LinearLayoutManager(this)
        // The last argument is true only when flagAssumirTaxasServico is exactly false; a null
        // flag gives false, the same as true.
        recyclerIngressos.adapter =
                IngressoResumoAdapter(this, ingressosComprar, evento.flagAssumirTaxasServico == false)
    }


    private fun getInfoGateways() {
        // A null gateway list is treated as a fatal load error: the activity shows an error and
        // closes.
        igrejaViewModel.getMetodosPagamento { gateways ->

            if (gateways != null) {
                gatewaysInfo = gateways
                initFormasPagamento()

            } else {
                toast(R.string.evento_erro)
                finish()
            }

        }
    }

    private fun getCartoesUsuario() {

        // The progress dialog is handed to the card-list callback below, which is expected to
        // close it when the list arrives.
        val dialog: ProgressDialog =
                indeterminateProgressDialog(R.string.evento_cartoes_loading, init = GetCartoesUsuarioDialogSetup)


        // The callback preselects the first card and sets btnTrocar to change or add a card.
        usuarioViewModel.getCartoesUsuario { cartoes ->
            if (!isFinishing) {
                GetCartoesUsuarioCallback(this, dialog)(cartoes)
            }
        }

    }

    /**
     * Each offered method calls escolherMetodo in the order cash, PicPay, boleto, card, so the
     * last one offered stays selected; for example, with cash and boleto available, boleto ends up
     * preselected. A null metodosPagamento hides every card and leaves metodoPagamento empty.
     */
    private fun initFormasPagamento() {

        val formasPagamento = evento.metodosPagamento?.map { it.codigo } ?: emptyList()


        // Cash depends only on the event's list; the other three also need a gateway with the same
        // method code.
        if (!formasPagamento.contains(Constants.METODO_DINHEIRO)) {
            cardDinheiro.visibility = View.GONE
        } else {

            cardDinheiro.setOnClickListener {
                escolherMetodo(Constants.METODO_DINHEIRO)
            }

            escolherMetodo(Constants.METODO_DINHEIRO)
        }

        if (formasPagamento.contains(Constants.METODO_PICPAY) && gatewaysInfo.any { it.codigoMetodoPagamento == Constants.METODO_PICPAY }) {
            cardPicpay.setOnClickListener {
                escolherMetodo(Constants.METODO_PICPAY)
            }

            escolherMetodo(Constants.METODO_PICPAY)
        } else {
            cardPicpay.visibility = View.GONE
        }

        if (formasPagamento.contains(Constants.METODO_BOLETO) && gatewaysInfo.any { it.codigoMetodoPagamento == Constants.METODO_BOLETO }) {
            cardBoleto.setOnClickListener {
                escolherMetodo(Constants.METODO_BOLETO)
            }

            escolherMetodo(Constants.METODO_BOLETO)
        } else {
            cardBoleto.visibility = View.GONE
        }

        if (formasPagamento.contains(Constants.METODO_CARTAO) && gatewaysInfo.any { it.codigoMetodoPagamento == Constants.METODO_CARTAO }) {
            cardCartao.setOnClickListener {
                escolherMetodo(Constants.METODO_CARTAO)
            }

            escolherMetodo(Constants.METODO_CARTAO)
            // The saved card list is requested only when card payment is offered.
            getCartoesUsuario()
        } else {
            cardCartao.visibility = View.GONE
        }


    }

    /**
     * Highlights the chosen card (border, check icon, primary tint, raised elevation), resets the
     * other three, sets the info text and the change-card button, and then recomputes the fee. A
     * code matching none of the four branches only updates metodoPagamento and the fee.
     */
    private fun escolherMetodo(metodo: String) {
        metodoPagamento = metodo
        if (metodo == Constants.METODO_CARTAO) {
            cardBoleto.setBackgroundResource(R.drawable.bg_white_rounded)
            cardPicpay.setBackgroundResource(R.drawable.bg_white_rounded)
            cardDinheiro.setBackgroundResource(R.drawable.bg_white_rounded)
            cardCartao.setBackgroundResource(R.drawable.bg_white_rounded_border_primary)

            icCheckBoleto.setImageResource(R.drawable.ic_cardcheck)
            icCheckPicpay.setImageResource(R.drawable.ic_cardcheck)
            icCheckDinheiro.setImageResource(R.drawable.ic_cardcheck)
            icCheckCartao.setImageResource(R.drawable.ic_validacao)

            icBoleto.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icPicpay.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icDinheiro.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icCartao.setColorFilter(resources.getColor(R.color.colorPrimary))

            // Elevation exists only from Android 5.0 (API 21), so older devices get the background
            // and icon changes alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardBoleto.elevation = 0f
                cardPicpay.elevation = 0f
                cardDinheiro.elevation = 0f
                cardCartao.elevation = dip(5).toFloat()
            }

            cardInfoPagamento.visibility = View.GONE
            // The change-card button is visible only while card payment is selected.
            btnTrocar.visibility = View.VISIBLE

        } else if (metodo == Constants.METODO_BOLETO) {

            cardCartao.setBackgroundResource(R.drawable.bg_white_rounded)
            cardPicpay.setBackgroundResource(R.drawable.bg_white_rounded)
            cardDinheiro.setBackgroundResource(R.drawable.bg_white_rounded)
            cardBoleto.setBackgroundResource(R.drawable.bg_white_rounded_border_primary)

            icCheckCartao.setImageResource(R.drawable.ic_cardcheck)
            icCheckPicpay.setImageResource(R.drawable.ic_cardcheck)
            icCheckDinheiro.setImageResource(R.drawable.ic_cardcheck)
            icCheckBoleto.setImageResource(R.drawable.ic_validacao)

            icCartao.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icPicpay.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icDinheiro.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icBoleto.setColorFilter(resources.getColor(R.color.colorPrimary))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardCartao.elevation = 0f
                cardPicpay.elevation = 0f
                cardDinheiro.elevation = 0f
                cardBoleto.elevation = dip(5).toFloat()
            }

            cardInfoPagamento.visibility = View.GONE
            btnTrocar.visibility = View.GONE


        } else if (metodo == Constants.METODO_PICPAY) {

            cardCartao.setBackgroundResource(R.drawable.bg_white_rounded)
            cardBoleto.setBackgroundResource(R.drawable.bg_white_rounded)
            cardDinheiro.setBackgroundResource(R.drawable.bg_white_rounded)
            cardPicpay.setBackgroundResource(R.drawable.bg_white_rounded_border_primary)

            icCheckCartao.setImageResource(R.drawable.ic_cardcheck)
            icCheckBoleto.setImageResource(R.drawable.ic_cardcheck)
            icCheckDinheiro.setImageResource(R.drawable.ic_cardcheck)
            icCheckPicpay.setImageResource(R.drawable.ic_validacao)

            icCartao.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icBoleto.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icDinheiro.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icPicpay.setColorFilter(resources.getColor(R.color.colorPrimary))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardCartao.elevation = 0f
                cardBoleto.elevation = 0f
                cardDinheiro.elevation = 0f
                cardPicpay.elevation = dip(5).toFloat()
            }

            cardInfoPagamento.visibility = View.VISIBLE
            textInfoPagamento.setText(R.string.evento_forma_picpay_resumo)
            btnTrocar.visibility = View.GONE
        } else if (metodo == Constants.METODO_DINHEIRO) {

            cardCartao.setBackgroundResource(R.drawable.bg_white_rounded)
            cardBoleto.setBackgroundResource(R.drawable.bg_white_rounded)
            cardPicpay.setBackgroundResource(R.drawable.bg_white_rounded)
            cardDinheiro.setBackgroundResource(R.drawable.bg_white_rounded_border_primary)

            icCheckCartao.setImageResource(R.drawable.ic_cardcheck)
            icCheckBoleto.setImageResource(R.drawable.ic_cardcheck)
            icCheckPicpay.setImageResource(R.drawable.ic_cardcheck)
            icCheckDinheiro.setImageResource(R.drawable.ic_validacao)

            icCartao.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icBoleto.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icPicpay.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icDinheiro.setColorFilter(resources.getColor(R.color.colorPrimary))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardCartao.elevation = 0f
                cardBoleto.elevation = 0f
                cardPicpay.elevation = 0f
                cardDinheiro.elevation = dip(5).toFloat()
            }

            // The due-days note for cash appears only when the event defines
            // qtdeDiasVencimentoDinheiro; otherwise the info card is hidden.
            if (evento.qtdeDiasVencimentoDinheiro != null) {
                cardInfoPagamento.visibility = View.VISIBLE
                textInfoPagamento.text = getString(R.string.evento_forma_dinheiro_resumo, evento.qtdeDiasVencimentoDinheiro.toString())
            } else {
                cardInfoPagamento.visibility = View.GONE
            }

            btnTrocar.visibility = View.GONE
        }

        calculaTaxas()
    }

    private fun calculaTaxas() {
        val gateway = gatewaysInfo.find { it.codigoMetodoPagamento == metodoPagamento }
        // With p = percentualTaxaVariavel/100, the fee is total·p/(1−p) plus the fixed fee, so the
        // percentage applies to the amount after the fee is added. Example: total 100, 5 percent
        // and fixed 0.50 give 100·0.05/0.95 + 0.50 ≈ 5.76. The fee is 0 when no gateway matches
        // the method or when flagAssumirTaxasServico is true or null.
        taxas = if (gateway != null && evento.flagAssumirTaxasServico == false) (total * (gateway.percentualTaxaVariavel / 100) / (1 - (gateway.percentualTaxaVariavel / 100)) + gateway.valorTaxaFixaTransacao) else 0f
        // The fee label is hidden when the fee is zero, though its text is still updated.
        taxaTotal.visibility = if (taxas > 0) View.VISIBLE else View.GONE
        taxaTotal.text = "${taxas.prettyPrice(this)} ${getString(R.string.evento_escolha_taxa)}"
    }


    private fun btnConfirmarClicked() {
        val usuario = usuarioViewModel.usuario

        val gateway = gatewaysInfo.find { it.codigoMetodoPagamento == metodoPagamento}

        // 0 when no gateway matches the selected method; it is still passed to
        // AtualizaDadosFragment.
        val idGatewayPagamento = gateway?.idGatewayPagamento ?:0

        // Counts as complete only with a non-empty phone, a birth date and a document of type
        // "CPF"; a null user counts as incomplete.
        val usuarioComCpf = usuario?.let {
            !it.telefone.isNullOrEmpty() && it.dataNascimento != null && it.documentos?.any { doc -> doc.documentoTipo == "CPF" } == true
        } ?: false

        if (metodoPagamento == Constants.METODO_CARTAO) {

            if (cartaoEscolhido()) {

                // For cards, the data form is skipped for the CardConnect or Stripe gateway or
                // when the user's data is already complete; otherwise the purchase continues from
                // the fragment's callback once the data is updated.
                if (idGatewayPagamento == Constants.GATEWAY_CARDCONNECT || usuarioComCpf || idGatewayPagamento == Constants.GATEWAY_STRIPE) {
                    compraCartaoSalvo()
                } else {

                    AtualizaDadosFragment.getInstance(
                        idGatewayPagamento,
                        callbackDadosAtualizados = { compraCartaoSalvo() }
                    ).show(supportFragmentManager, "TAG_ATT_DADOS")
                }
            } else toast(R.string.evento_cartao_empty)

        } else if (metodoPagamento == Constants.METODO_BOLETO) {


            // For boleto, only CardConnect skips the data form; Stripe users without complete data
            // must fill it first.
            if (idGatewayPagamento == Constants.GATEWAY_CARDCONNECT || usuarioComCpf) {
                fazerCompraBoleto()
            } else {
                AtualizaDadosFragment.getInstance(
                    idGatewayPagamento,
                    callbackDadosAtualizados = { fazerCompraBoleto() }
                ).show(supportFragmentManager, "TAG_ATT_DADOS")
            }

        } else if (metodoPagamento == Constants.METODO_PICPAY) {


            // PicPay always requires complete data, whatever the gateway.
            if (usuarioComCpf) {
                fazerCompraPicPay()
            } else {
                AtualizaDadosFragment.getInstance(
                    idGatewayPagamento,
                    callbackDadosAtualizados = { fazerCompraPicPay() }
                ).show(supportFragmentManager, "TAG_ATT_DADOS")
            }

        } else if (metodoPagamento == Constants.METODO_DINHEIRO) {
            fazerCompraDinheiro()
        }
    }

    private fun cartaoEscolhido(): Boolean {
        return cartaoEscolhido != null
    }

    private fun compraCartaoSalvo() {

        // Only reached after cartaoEscolhido() returned true in btnConfirmarClicked, directly or
        // through the data-update callback.
        val cartaoEscolhido = cartaoEscolhido!!

        info { "cartao salvo" }

        var dialog: DialogInterface? = null
        val v =
            layoutInflater.inflate(R.layout.dialog_cvv, null)

        // Confirm closes the CVV dialog before submitting the typed CVV; close only dismisses, so
        // nothing is sent.
        v.btnConfirmar.setOnClickListener {

            dialog?.dismiss()
            fazerCompraCartaoSalvo(v.cvv.text.toString())
        }
        v.btnClose.setOnClickListener {
            dialog?.dismiss()
        }

        // dialog is assigned after the listeners are set; they read the variable only on click, by
        // which time it holds the shown dialog.
        dialog = alert(CompraCartaoSalvoAlert(v)).show()



    }

    private fun fazerCompraCartaoSalvo(cvv: String) {
        val cartaoEscolhido = cartaoEscolhido!!

        // Blocks a second request, and a second progress dialog that nothing would dismiss, while
        // one is in flight, for example from a double tap.
        if (!fazendoInscricao) {
            fazendoInscricao = true
            // The month and year come from validade while the postal code, CPF and birth date go
            // empty, since the card is a saved one (cartaoSalvo = true) and is not stored again.
            val dialog: ProgressDialog =
                    indeterminateProgressDialog(R.string.evento_inscricao_loading, init = CartaoSalvoDialogConfig)
            // validade is "MMYY": month from 0 to 2, year from 2 to 4.
            eventoViewModel.fazerInscricaoEventoPagoCartao(
                eventoID = evento.id,
                ingressosComprar = ingressosComprar,
                valorTaxa = taxas,
                hashCartao = cartaoEscolhido.token,
                cvv = cvv,
                mesValidade = cartaoEscolhido.validade.substring(0, 2),
                anoValidade = cartaoEscolhido.validade.substring(2, 4),
                cep = "",
                nomeCartao = cartaoEscolhido.nome,
                cpfCartao = "",
                nascimentoCartao = "",
                cartaoSalvo = true,
                salvarCartao = false
            ) { ingressos, erro, naoAprovado ->

                if (!isFinishing) {
                    // If a PicPay payment started meanwhile, the card result is ignored and only
                    // the in-flight flag and the progress dialog are cleared.
                    if(processandoPicpay){
                        fazendoInscricao = false
                        dialog.dismiss()
                        return@fazerInscricaoEventoPagoCartao
                    }

                    // Approved tickets open the confirmation; otherwise the not-approved alert or
                    // the under-analysis dialog.
                    CartaoSalvoCompraCallback(this, dialog)(ingressos, erro, naoAprovado)
                }
            }
        }
    }

    private fun fazerCompraBoleto() {
        // Same in-flight guard as the card purchase, keeping double taps from sending two boleto
        // requests.
        if (!fazendoInscricao) {
            fazendoInscricao = true
            val dialog: ProgressDialog =
                    indeterminateProgressDialog(R.string.evento_inscricao_loading, init = BoletoDialogConfig)
            eventoViewModel.fazerInscricaoEventoPagoBoleto(evento.id, ingressosComprar, taxas) { sucesso, erro, urlBoleto ->

                if (!isFinishing) {
                    // Shows the boleto dialog and opens the boleto URL, or the failure alert.
                    BoletoCompraCallback(this, dialog)(sucesso, erro, urlBoleto)
                }
            }
        }
    }

    private fun fazerCompraPicPay() {
        // Same in-flight guard; the handler receives the URL plus the general and data-update
        // errors.
        if (!fazendoInscricao) {
            fazendoInscricao = true
            val dialog: ProgressDialog =
                    indeterminateProgressDialog(R.string.evento_inscricao_loading, init = FazerCompraPicPayDialogSetup)
            eventoViewModel.fazerInscricaoEventoPagoPicpay(evento.id, ingressosComprar, taxas) { url, erro, erroAttDados ->

                if (!isFinishing) {
                    // Opens the PicPay app (or the browser) and shows the processing dialog; the
                    // tickets are then polled in onResume.
                    FazerCompraPicPayHandler(this, dialog)(url, erro, erroAttDados)
                }
            }
        }
    }

    private fun fazerCompraDinheiro() {
        // Same in-flight guard for the cash registration.
        if (!fazendoInscricao) {
            fazendoInscricao = true
            val dialog: ProgressDialog =
                    indeterminateProgressDialog(R.string.evento_inscricao_loading, init = FazerCompraDinheiroDialogSetup)
            eventoViewModel.fazerInscricaoEventoPagoDinheiro(evento.id, ingressosComprar, taxas) { sucesso, erro ->

                if (!isFinishing) {
                    // Shows the payment instructions dialog, or the failure alert.
                    FazerCompraDinheiroHandler(this, dialog)(sucesso, erro)
                }
            }
        }
    }

    /**
     * The dialog is stored in dialogProcessandoPicpay so buscaIngressosPicpay can close it when
     * tickets show up; its own button ends the activity with RESULT_OK without waiting.
     */
    internal fun showDialogProcessandoPicpay() {
        val mView =
            layoutInflater.inflate(R.layout.dialog_inscricao_cartao_analise, null)

        dialogProcessandoPicpay = alert(ProcessandoPicpayDialogSetup(this, mView)).show()


        mView.btnFinalizarCartao.setOnClickListener {
            dialogProcessandoPicpay?.dismiss()
            setResult(Activity.RESULT_OK)
            finish()

        }
    }


    private fun buscaIngressosPicpay() {
        info { "buscaIngressosPicpay" }
        // Fetches the user's tickets for this event to see whether the PicPay payment has produced
        // new ones.
        eventoViewModel.getIngressosUsuarioEvento(evento.id) { result ->

            info {
                "buscaIngressosPicpay . ingressos ja comprados = ${evento.qntIngresosComprados} / ingressos novo= ${result?.size}"
            }

            // New tickets are assumed only when the count exceeds qntIngresosComprados from the
            // event passed in; for example, 2 before and 3 now opens the confirmation, while still
            // 2 leaves the dialog open until the next onResume.
            if (result != null && result.isNotEmpty() && result.size > evento.qntIngresosComprados) {

                //ingressos ja emitidos - mostrar tela do ingresso
                dialogProcessandoPicpay?.dismiss()
                setResult(Activity.RESULT_OK)
                // finish only schedules the close, so the confirmation screen can still be started
                // afterwards from this activity.
                finish()
                startActivity<EventoConfirmacaoActivity>(
                        "ingressos" to result,
                        "evento" to evento
                )


            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        // requestCode is not checked: any RESULT_OK carrying "cartao" sets the card, and any other
        // RESULT_OK closes this screen with RESULT_OK as well.
        if (resultCode == Activity.RESULT_OK) {


            //escolheu o cartao
            if (data != null && data.hasExtra("cartao")) {


                val cartaoEscolhido = data.getSerializableExtra("cartao") as CartaoUsuario?

                info { "cartao escohlido" }

                if (cartaoEscolhido != null) {
                    this.cartaoEscolhido = cartaoEscolhido
                    // Only the last four digits of the card number are shown after three groups of
                    // bullets, for example "••• ••• ••• 1234".
                    numeroCartao.text = "\u2022\u2022\u2022 \u2022\u2022\u2022 \u2022\u2022\u2022 ${cartaoEscolhido.cartao.takeLast(4)}"
                    nomeCartao.visibility = View.VISIBLE
                    nomeCartao.text = this.cartaoEscolhido?.nome
                }


            } else {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()

        // Polls once per resume, so the check repeats each time the user returns from the PicPay
        // app or browser.
        if (processandoPicpay) {
            buscaIngressosPicpay()
        }

    }
}
