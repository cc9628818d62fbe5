/*
 * Collects a new payment card, checks it, turns it into a gateway-specific card hash through
 * eventoViewModel, and then submits a paid event registration with it. getExtras reads the event,
 * the tickets to buy, the fees and the gateway id from the intent, and it closes the screen if any
 * of them is missing. initCampos hides fields by gateway and wires the masks and the card preview.
 * The finish button runs validation, an optional profile-completion dialog and
 * createHashCartaoNovo, whose hash callback calls compraCartaoNovo. The fazendoInscricao flag is
 * shared across these steps and blocks a second submission while one is in flight.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.conta.AtualizaDadosFragment
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Mask
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.isValidCPF

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_evento_novo_cartao.*
import kotlinx.android.synthetic.main.dialog_inscricao_cartao_analise.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class EventoNovoCartaoActivity : BaseActivity() {

    /**
     * evento and ingressosComprar are set only when all four extras exist. In any other case the
     * screen finishes without a click listener, so compraCartaoNovo never reads them
     * uninitialized.
     */
    private lateinit var evento: Evento
    private lateinit var ingressosComprar: List<IngressoComprar>
    /**
     * Set to true just before the async hash request. It is reset to false only in
     * compraCartaoNovo, on both the hash-failure path and the registration callback, so taps made
     * in between are ignored.
     */
    private var fazendoInscricao: Boolean = false
    private var taxas: Float = 0F
    /**
     * The 0 default is never used as a real id here, because getExtras requires the extra to be
     * present.
     */
    private var idGatewayPagamento: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evento_novo_cartao)
        initDarkToolbar(toolbar, getString(R.string.evento_novo_cartao_titulo))

        getExtras()
    }

    private fun getExtras() {
        if (!intent.hasExtra("evento") ||
            !intent.hasExtra("ingressos") ||
            !intent.hasExtra("taxas") ||
            !intent.hasExtra("idGatewayPagamento")) {
            finish()
        } else {
            evento = intent.getSerializableExtra("evento") as Evento
            ingressosComprar = intent.getSerializableExtra("ingressos") as List<IngressoComprar>
            taxas = intent.getFloatExtra("taxas", 0F)
            idGatewayPagamento = intent.getIntExtra("idGatewayPagamento", 0)
            initCampos()
            // The button is wired only after the lateinit fields and the views have been set up.
            btnFinalizar.setOnClickListener { btnClicked() }
        }
    }

    private fun initCampos() {
        if (idGatewayPagamento == Constants.GATEWAY_WIRECARD) {
            //hide cep
            cep.visibility = View.GONE
            labelCep.visibility = View.GONE
        }
        else if (idGatewayPagamento == Constants.GATEWAY_CARDCONNECT ||
                idGatewayPagamento == Constants.GATEWAY_STRIPE) {
            //hide cpf, nascimento, titular
            cpf.visibility = View.GONE
            cpfLabel.visibility = View.GONE
            nascimentoLabel.visibility = View.GONE
            nascimento.visibility = View.GONE
            labelTitular.visibility = View.GONE
            switchTitular.visibility = View.GONE
        }

        // A checked switch means the logged-in user is the card holder, so the separate holder
        // section is hidden. The listener is attached before isChecked is set to true, so that
        // initial state also hides the section.
        switchTitular.setOnCheckedChangeListener { buttonView, isChecked ->
            layoutNaoTitular.visibility = if (isChecked) View.GONE else View.VISIBLE
        }

        // For CardConnect and Stripe the switch is hidden but stays checked, so the holder CPF and
        // birth date come from the user profile in compraCartaoNovo.
        switchTitular.isChecked = true
        // The "##/##" mask makes the expiry MM/YY, which is 5 characters. Validation checks that
        // length, and the later split on "/" relies on this mask having inserted the slash.
        validadeNovo.addTextChangedListener(Mask("##/##", validadeNovo))
        numeroCartaoNovo.addTextChangedListener(Mask("#### #### #### ####", numeroCartaoNovo))
        cpf.addTextChangedListener(Mask("###.###.###-##", cpf))
        nascimento.addTextChangedListener(Mask("##/##/####", nascimento))

        numeroCartaoNovo.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // The preview shows the digits after the first twelve. For example, "4111 1111 1111
            // 1234" unmasks to 16 digits and displays "1234". With 12 or fewer digits the preview
            // is blank.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val unmask = Mask.unmask(s.toString())
                if (unmask.length > 12) {
                    ultimosNumeroCartaoBg.text = unmask.substring(12)
                } else {
                    ultimosNumeroCartaoBg.text = ""
                }
            }
        })

        nomeCartaoNovo.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                nomeCartaoBg.text = s
            }
        })

        validadeNovo.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validadeCartaoBg.text = s
            }
        })
    }

    /**
     * Nothing happens unless validation passes. CardConnect skips the profile check entirely, and
     * Stripe goes ahead even when profile data is missing.
     */
    private fun btnClicked() {
        if (todosDadosNovoCartaoCompletos()) {
            //verifica se ja tem todos os dados - se nao, pedir para completar
            val usuario = usuarioViewModel.usuario
            if (idGatewayPagamento == Constants.GATEWAY_CARDCONNECT) {
                //already has what it's needed
                createHashCartaoNovo()
            }
            else {
                // A null documentos list makes the any-call yield null, and `!= true` treats that
                // as a missing CPF.
                if (usuario?.telefone == null || usuario?.dataNascimento == null ||
                        usuario?.documentos?.any { it.documentoTipo.equals("CPF") } != true) {

                    if (idGatewayPagamento != Constants.GATEWAY_STRIPE) {
                        //precisa completar cadastro
                        val check = AtualizaDadosFragment.getInstance(idGatewayPagamento, {
                            createHashCartaoNovo()
                        })

                        // createHashCartaoNovo is passed as the fragment's callback, so the card
                        // hash is requested through that callback rather than directly here.
                        check.show(supportFragmentManager, "TAG_ATT_DADOS")

                        // Returning here keeps createHashCartaoNovo from also running directly
                        // below while the profile dialog is open.
                        return
                    }
                }
                //continuar compra
                createHashCartaoNovo()
            }
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. The card
     * number must unmask to exactly 16 digits, the expiry must be 5 characters and the CVV exactly
     * 3. CEP is checked only when visible. CPF and birth date are checked only when the switch is
     * off and the field is visible, with the birth date 10 characters as dd/MM/yyyy.
     */
    private fun todosDadosNovoCartaoCompletos(): Boolean {
        val unmaskNumeroCartao = Mask.unmask(numeroCartaoNovo.text.toString())
        if (unmaskNumeroCartao.length != 16) {
            Toast.makeText(this, R.string.evento_novo_cartao_numero_empty, Toast.LENGTH_SHORT).show()
        } else if (nomeCartaoNovo.text.isEmpty()) {
            Toast.makeText(this, R.string.evento_novo_cartao_nome_empty, Toast.LENGTH_SHORT).show()
        } else if (validadeNovo.text.length != 5) {
            Toast.makeText(this, R.string.evento_novo_cartao_validade_empty, Toast.LENGTH_SHORT).show()
        } else if (cvvNovo.text.length != 3) {
            Toast.makeText(this, R.string.evento_novo_cartao_cvv_empty, Toast.LENGTH_SHORT).show()
        } else if (cep.visibility == View.VISIBLE && cep.text.isEmpty()) {
            Toast.makeText(this, R.string.evento_novo_cartao_cep_empty, Toast.LENGTH_SHORT).show()
        }else if (!switchTitular.isChecked && cpf.visibility == View.VISIBLE && !cpf.text.toString().isValidCPF()) {
            Toast.makeText(this, R.string.evento_novo_cartao_cpf_empty, Toast.LENGTH_SHORT).show()
        } else if (!switchTitular.isChecked && nascimento.visibility == View.VISIBLE && nascimento.text.length != 10) {
            Toast.makeText(this, R.string.evento_novo_cartao_nascimento, Toast.LENGTH_SHORT).show()
        } else {
            return true
        }
        return false
    }

    private fun createHashCartaoNovo() {
        if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "create hash cartao novo / $fazendoInscricao / $idGatewayPagamento")
        // The flag is set before the async call, so repeated taps or the profile-dialog callback
        // cannot start a second request.
        if (!fazendoInscricao) {
            fazendoInscricao = true
            // Wirecard and Stripe receive the number, CVV, month and year; for example "07/29"
            // gives mes "07" and ano "29". CardConnect receives only the unmasked number.
            if (idGatewayPagamento == Constants.GATEWAY_WIRECARD) {
                val numeroCartao = Mask.unmask(numeroCartaoNovo.text.toString())
                val cvv = cvvNovo.text.toString()
                val mes = validadeNovo.text.split("/")[0]
                val ano = validadeNovo.text.split("/")[1]

                eventoViewModel.getHashCartaoWirecard(numeroCartao, cvv, mes, ano,
                    { hashCartao ->
                        if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "get hash wirecard ${hashCartao != null}")
                        compraCartaoNovo(hashCartao)
                    }
                )
            }
            else if (idGatewayPagamento == Constants.GATEWAY_CARDCONNECT) {
                val numeroCartao = Mask.unmask(numeroCartaoNovo.text.toString())

                eventoViewModel.getHashCartaoCardConnect(numeroCartao
                ) { hashCartao ->
                    if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "get hash cardconnect ${hashCartao != null}")
                    compraCartaoNovo(hashCartao)
                }
            }
            else if (idGatewayPagamento == Constants.GATEWAY_STRIPE) {
                val numeroCartao = Mask.unmask(numeroCartaoNovo.text.toString())
                val cvv = cvvNovo.text.toString()
                val mes = validadeNovo.text.split("/")[0]
                val ano = validadeNovo.text.split("/")[1]

                eventoViewModel.getHashCartaoStripe(numeroCartao, cvv, mes, ano,
                    { hashCartao ->
                        if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "get hash wirecard ${hashCartao != null}")
                        compraCartaoNovo(hashCartao)
                    }
                )
            }
        }
    }

    private fun compraCartaoNovo(cardHash: String?) {
        // A null hash means the gateway step failed. That path resets the flag and shows a toast
        // so the user can try again.
        if (cardHash != null) { //prossegue com a transacao
            val usuario = usuarioViewModel.usuario
            // The progress dialog can be cancelled by the user. It is dismissed in the
            // registration callback either way.
            val progress = indeterminateProgressDialog(R.string.evento_inscricao_loading) {
                setCancelable(true)
            }

            val eventoId = evento.id
            val cartaoCVV = cvvNovo.text.toString()
            val cartaoValidadeMes = validadeNovo.text.split("/")[0]
            val cartaoValidadeAno = validadeNovo.text.split("/")[1]
            val cartaoCEP = cep.text.toString()
            val titularNome = nomeCartaoNovo.text.toString()
            // With the switch off, the CPF field is sent unmasked. With the switch on, the number
            // of the first CPF document in the profile is sent; an empty match makes get(0) throw,
            // which the catch turns into "". A null documentos list or a missing user yields null.
            val titularCpf: String? = if (!switchTitular.isChecked) {
                Mask.unmask(cpf.text.toString())
            } else if (usuario != null) {
                try {
                    usuario.documentos
                        ?.filter { it.documentoTipo == "CPF" }
                        ?.get(0)?.numero
                } catch (e: Exception) {
                    ""
                }
            } else {
                null
            }
            val titularNascimento: String
            if (!switchTitular.isChecked) {
                // Converts the typed dd/MM/yyyy date to yyyy-MM-dd, so "25/12/1990" becomes
                // "1990-12-25". A parse failure sends an empty string.
                titularNascimento = try {
                    val formatBanco = SimpleDateFormat("yyyy-MM-dd")
                    val formatShow = SimpleDateFormat("dd/MM/yyyy")
                    formatBanco.format(formatShow.parse(nascimento.text.toString()))
                } catch (e: Exception) {
                    ""
                }
            } else {
                // A holder birth date from the profile is formatted the same way, and an empty
                // string is sent when it is absent.
                titularNascimento = if (usuario?.dataNascimento != null) {
                    val formatBanco = SimpleDateFormat("yyyy-MM-dd")
                    formatBanco.format(usuario.dataNascimento)
                } else {
                    ""
                }
            }
            val salvarCartao = switchSalvar.isChecked

            eventoViewModel.fazerInscricaoEventoPagoCartao(
                eventoId,
                ingressosComprar,
                taxas,
                cardHash,
                cartaoCVV,
                cartaoValidadeMes,
                cartaoValidadeAno,
                cartaoCEP,
                titularNome,
                titularCpf,
                titularNascimento,
                false,
                salvarCartao) { ingressos, inscricaoMensagem, showAlert ->
                progress.dismiss()
                // The flag is reset on every outcome, so the alert path leaves the form ready for
                // another attempt.
                fazendoInscricao = false

                // Only a non-empty ingressos counts as success. The result is set before finish, and
                // startActivity still runs because finish does not end this method.
                if (ingressos != null && ingressos.isNotEmpty()) {
                    setResult(Activity.RESULT_OK)

                    //vai direto para conclusao
                    this.finish()
                    startActivity<EventoConfirmacaoActivity>(
                        "ingressos" to ingressos,
                        "evento" to this.evento
                    )
                } else if (showAlert) {
                    // Falls back to the generic payment-failure text when the server sends no
                    // message.
                    alert(inscricaoMensagem ?: getString(R.string.evento_cartao_pagamento_fail)) {
                        positiveButton(android.R.string.ok) {}
                    }.show()
                }
                else {
                    //pagamento enviado para analise
                    val v = layoutInflater.inflate(R.layout.dialog_inscricao_cartao_analise, null)
                    val di = alert {
                        customView = v

                        onCancelled {
                            setResult(Activity.RESULT_OK)
                            this@EventoNovoCartaoActivity.finish()
                        }
                    }.show()
                    v.btnFinalizarCartao.setOnClickListener {
                        di.dismiss()
                        setResult(Activity.RESULT_OK)
                        this@EventoNovoCartaoActivity.finish()
                    }
                }
            }
        } else {
            //deu erro para adquirir o hash
            fazendoInscricao = false
            Toast.makeText(this, R.string.evento_cartao_pagamento_fail, Toast.LENGTH_SHORT).show()
        }
    }
}
