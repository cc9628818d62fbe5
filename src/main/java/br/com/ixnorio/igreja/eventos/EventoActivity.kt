/*
 * Shows the detail screen of one event, taken by id from Prefs.onCLickID. For a signed-in user it
 * also loads that user's tickets for the event before filling the layout, and a guest gets an
 * empty ticket list. setInfoEvento fills in the image, text, date, location with a static map and
 * directions, the price and the accepted payment methods, and it wires the register, view-tickets
 * and share buttons. permitirInscricao decides whether registration is still open from the event
 * flag and the ticket types on sale. When EscolhaIngressosActivity returns RESULT_OK, the whole
 * load runs again so the screen shows the new ticket.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Toast

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants.Companion.KEY_MAPS
import br.com.ixnorio.igreja.utils.Constants.Companion.METODO_BOLETO
import br.com.ixnorio.igreja.utils.Constants.Companion.METODO_CARTAO
import br.com.ixnorio.igreja.utils.Constants.Companion.METODO_DINHEIRO
import br.com.ixnorio.igreja.utils.Constants.Companion.METODO_PICPAY
import br.com.ixnorio.igreja.utils.Constants.Companion.METODO_TRANSFERENCIA
import br.com.ixnorio.igreja.utils.Constants.Companion.SITE_URL
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

import kotlinx.android.synthetic.main.activity_evento2.*

import org.jetbrains.anko.browse
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Uses eventoViewModel, igrejaViewModel, usuarioViewModel, infoIgreja and showDialogLogin, none of
 * which are declared in this class.
 */
class EventoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_evento2)

        // The event id comes from Prefs and not from intent extras, so whoever opens this screen
        // must store the id there first.
        initEvento(Prefs(this).onCLickID)

        initDarkToolbar(toolbar)
    }

    private fun initEvento(eventoID: Int) {
        // This dialog cannot be cancelled, so every branch of the callbacks below must dismiss it.
        val dialog = indeterminateProgressDialog(R.string.aguarde) {
            setCancelable(false)
        }
        eventoViewModel.getEvento(this, eventoID) {
            if (it != null) {
                // The result is not awaited, and rendering goes ahead without it.
                igrejaViewModel.atualizaMetodosPagamento()

                // A signed-in user's tickets must load before rendering, and a null list is
                // treated as a failure that closes the screen. A guest renders at once with no
                // tickets.
                if (usuarioViewModel.usuario != null) {
                    eventoViewModel.getIngressosUsuarioEvento(it.id) { ingressos ->
                        dialog.dismiss()
                        if (ingressos != null) {
                            setInfoEvento(it, ingressos)
                        } else {
                            Toast.makeText(this, R.string.evento_erro, Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }
                } else {
                    dialog.dismiss()
                    setInfoEvento(it, listOf())
                }
            } else {
                dialog.dismiss()
                Toast.makeText(this, R.string.evento_erro, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    internal fun setInfoEvento(evento: Evento, ingressos: List<Ingresso>) {
        // Only an exact tipo of "Curso" selects the courses title; any other value gets the
        // generic event title.
        initDarkToolbar(toolbar, getString(if (evento.tipo == "Curso") R.string.evento_titulo_cursos else R.string.evento_titulo))

        if (evento.image?.url != null) {
            Glide.with(this).load(evento.image!!.url)
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder_eventos))
                .into(imagem)
        } else {
            imagem.visibility = View.GONE
        }


        titulo.text = evento.nome
        // descricao holds HTML, and the link movement method makes its anchors tappable.
        descricao.text = Html.fromHtml(evento.descricao)
        descricao.movementMethod = LinkMovementMethod.getInstance();

        setData(evento)

        // The location section is hidden only when there is no local text and the address list is
        // null or empty.
        if (evento.local == null && evento.enderecos.isNullOrEmpty()) {
            localEvento1.visibility = View.GONE
            btnComoChegar.visibility = View.GONE
            labelLocalizacao.visibility = View.GONE
            cardLocalizacaoMapa.visibility = View.GONE
        } else {
            // Only the first address is used for the text, the map and directions.
            val enderecoPrincipal = if (evento.enderecos.isNullOrEmpty()) null else evento.enderecos!![0]
            // Because of the plain let, a null infoIgreja passes null and takes the non-BR branch.
            // For "BR", local and the address's toString are joined with " - ". Otherwise street,
            // number, city and state are joined with ", " and nulls are skipped, so a missing
            // state gives "Main St, 10, Springfield".
            val enderecoCompleto = Prefs(this).infoIgreja?.pais.let {
                if (it == "BR") {
                    listOfNotNull(evento.local, enderecoPrincipal.toString()).joinToString(" - ")
                } else {
                    listOfNotNull(
                        enderecoPrincipal?.logradouro,
                        enderecoPrincipal?.numero,
                        enderecoPrincipal?.cidade,
                        enderecoPrincipal?.estado
                    ).joinToString()
                }
            }
            // The map and directions need both coordinates. Without them the whole section is
            // hidden, even when local text exists.
            if (enderecoPrincipal?.latitude != null && enderecoPrincipal.longitude != null) {
                localEvento1.text = enderecoCompleto
                // Requests a 200x100 static image at zoom 15, centred on the coordinates with a
                // tiny marker at the same point.
                val url =
                    "http://maps.googleapis.com/maps/api/staticmap?center=${enderecoPrincipal!!.latitude},${enderecoPrincipal.longitude}&zoom=15&size=200x100&markers=size:tiny%7C${enderecoPrincipal.latitude},${enderecoPrincipal.longitude}&key=${KEY_MAPS}"
                // The synthetic view property is null when the inflated layout has no web_view.
                if (web_view != null) {
                    Glide.with(this).load(url)
                        .apply(RequestOptions.placeholderOf(R.drawable.placeholder_ministerios))
                        .into(web_view)
                }

                btnComoChegar.setOnClickListener {
                    // The loc: query pins the exact coordinates, and the text in parentheses
                    // becomes the pin label.
                    val strUri =
                        "http://maps.google.com/maps?q=loc:" + enderecoPrincipal.latitude + "," + enderecoPrincipal.longitude + "(" + evento.local + ")"
                    println("nomeaqui $strUri")
                    val gmmIntentUri = Uri.parse(strUri)

                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    // Limits the intent to the Google Maps app.
                    mapIntent.setPackage("com.google.android.apps.maps")
                    // Falls back to the browser when the Maps app is not installed
                    if (mapIntent.resolveActivity(packageManager) != null) {
                        startActivity(mapIntent)
                    } else {
                        browse(strUri)
                    }
                }
            } else {
                localEvento1.visibility = View.GONE
                btnComoChegar.visibility = View.GONE
                labelLocalizacao.visibility = View.GONE
                cardLocalizacaoMapa.visibility = View.GONE
            }

            if (!evento.enderecos.isNullOrEmpty()) {
                val enderecoPrincipal = if (evento.enderecos.isNullOrEmpty()) null else evento.enderecos!![0]
                if (enderecoPrincipal?.latitude != null && enderecoPrincipal.longitude != null) {
                    val url =
                        "http://maps.googleapis.com/maps/api/staticmap?center=${enderecoPrincipal!!.latitude},${enderecoPrincipal.longitude}&zoom=15&size=200x100&markers=size:tiny%7C${enderecoPrincipal.latitude},${enderecoPrincipal.longitude}&key=${KEY_MAPS}"
                    if (web_view != null) {
                        Glide.with(this).load(url)
                            .apply(RequestOptions.placeholderOf(R.drawable.placeholder_ministerios))
                            .into(web_view)
                    }
                }
            }
        }

        // This is an online event that takes no registrations. Prices and payment rows are
        // removed, and the button opens urlEventoOnline (see btnInscricaoClicked). INVISIBLE keeps
        // the space those views take in the layout.
        if (evento.urlEventoOnline != null && evento.urlEventoOnline!!.isNotEmpty() && evento.flagPermitirInscricoes == false) {
            hideFormasPagamento()
            inscricao.visibility = View.INVISIBLE
            labelValores.visibility = View.INVISIBLE
            btnInscricao.text = getString(R.string.evento_online_btn)
        } else {
            // Currency.getInstance throws when moeda is null or not an ISO code. The price then
            // keeps the device locale's currency, and the payment rows still follow the event.
            try {
                // A free event shows the free label and hides all payment rows.
                if (evento.gratuito) {
                    inscricao.text = getString(R.string.evento_valor_gratis)
                    labelValores.visibility = View.GONE
                    hideFormasPagamento()
                } else {
                    val format = NumberFormat.getCurrencyInstance(Locale.getDefault());
                    try {
                        format.currency = Currency.getInstance(infoIgreja?.moeda)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Equal bounds show one price. Otherwise it shows a range, such as 10 and 50
                    // formatted as "min sep max" with the evento_sep_valor text between them.
                    inscricao.text =
                        if (evento.menorValor == evento.maiorValor) format.format(evento.menorValor)
                        else format.format(evento.menorValor) + " ${getString(R.string.evento_sep_valor)} ${format.format(evento.maiorValor)}"

                    // A null method list gives no codes, so every payment row below is hidden.
                    val formas = evento.metodosPagamento?.map { it.codigo } ?: listOf()
                    if (!formas.contains(METODO_CARTAO)) {
                        icCartao.visibility = View.GONE
                        textCartao.visibility = View.GONE
                    }
                    if (!formas.contains(METODO_BOLETO)) {
                        icBoleto.visibility = View.GONE
                        textBoleto.visibility = View.GONE
                    }
                    // Cash and transfer share one row. With only one of them accepted, the row
                    // names that one. With both accepted, the row keeps its layout text.
                    if (!formas.contains(METODO_DINHEIRO) && !formas.contains(METODO_TRANSFERENCIA)) {
                        icDinheiro.visibility = View.GONE
                        textDinheiro.visibility = View.GONE
                    } else if (!formas.contains(METODO_DINHEIRO)) {
                        textDinheiro.text = getString(R.string.evento_forma_transferencia)
                    } else if (!formas.contains(METODO_TRANSFERENCIA)) {
                        textDinheiro.text = getString(R.string.evento_forma_dinheiro)
                    }
                    if (!formas.contains(METODO_PICPAY)) {
                        icPicpay.visibility = View.GONE
                        textPicpay.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // When registration is open and the user already holds tickets, only the label changes
            // and the button stays enabled. When it is closed, the button is disabled and the
            // prices are greyed.
            if (permitirInscricao(evento, ingressos)) {
                if (ingressos.isNotEmpty())
                    btnInscricao.text = getString(R.string.evento_usuario_ja_inscrito)
            } else {
                btnInscricao.text = getString(R.string.evento_inscricao_fechada)
                btnInscricao.isEnabled = false
                inscricao.setTextColor(resources.getColor(R.color.gray))
                labelValores.setTextColor(resources.getColor(R.color.gray))
            }
        }

        // The view-tickets button and its divider start hidden and appear only when the user holds
        // tickets.
        if (ingressos.isNotEmpty()) {
            btnVerIngresso.visibility = View.VISIBLE
            divider2.visibility = View.VISIBLE
        }

        btnInscricao.setOnClickListener {
            btnInscricaoClicked(evento, ingressos)
        }

        btnVerIngresso.setOnClickListener {
            btnVerIngressosClicked(evento)
        }

        contentShare.setOnClickListener {
            // The share link is built from SITE_URL, the language segment from resources and the
            // event id.
            val link = "${SITE_URL}${getString(R.string.site_lang)}/10/compartilhamento/evento/${evento.id}"
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.evento_compartilhar_link, evento.nome, getString(R.string.app_name), link))
            intent.type = "text/plain"
            startActivity(intent)
        }

        if (evento.flagPossuiConteudo) {
            labelConteudoEsclusivoTitulo.visibility = View.VISIBLE
            // Alpha 39 of 255 makes the container background mostly transparent.
            containerConteudoExclusivo.background.alpha = 39
            containerConteudoExclusivo.visibility = View.VISIBLE
        } else {
            labelConteudoEsclusivoTitulo.visibility = View.GONE
            containerConteudoExclusivo.visibility = View.GONE
        }
    }

    /**
     * Returns true only if registrations are allowed and at least one ticket type on sale still
     * has quantidadePodeComprar above zero. Before that is read, each ticket the user holds is
     * reported to its matching type through jaComprouUm, so the counts reflect past purchases. The
     * filtered list holds the event's own type objects, so those calls act on
     * evento.tiposIngresso.
     */
    private fun permitirInscricao(evento: Evento, ingressos: List<Ingresso>): Boolean {
        var result = false
        if (evento.flagPermitirInscricoes == true) {
            val tipoIngressos = evento.tiposIngresso?.filter { it.flagVendaDisponivel }
            if (!tipoIngressos.isNullOrEmpty()) {
                ingressos.forEach { ingresso ->
                    val tipo = tipoIngressos.firstOrNull { ingresso.tipoIngresso != null && it.id == ingresso.tipoIngresso.id }
                    tipo?.jaComprouUm()
                }
                result = tipoIngressos.any {
                    it.quantidadePodeComprar > 0
                }
            }
        }
        return result
    }

    /**
     * Hides every payment row, its divider and its label. It is used for free events and for
     * online-only events.
     */
    private fun hideFormasPagamento() {
        divider1.visibility = View.GONE
        icCartao.visibility = View.GONE
        textCartao.visibility = View.GONE
        icBoleto.visibility = View.GONE
        textBoleto.visibility = View.GONE
        icDinheiro.visibility = View.GONE
        textDinheiro.visibility = View.GONE
        icPicpay.visibility = View.GONE
        textPicpay.visibility = View.GONE
        labelFormasPagamento.visibility = View.GONE
    }

    private fun setData(evento: Evento) {
        dataEvento.text = evento.dataRealizacaoString(this)
        horaEvento.text = evento.horaRealizacaoString(this)
    }

    /**
     * Uses the same online-only test as setInfoEvento, so the button opens the event URL in that
     * case. Otherwise a signed-in user goes to ticket selection, and a guest is asked to log in.
     */
    private fun btnInscricaoClicked(evento: Evento, ingressos: List<Ingresso>) {
        if (evento.urlEventoOnline != null && evento.urlEventoOnline!!.isNotEmpty() && evento.flagPermitirInscricoes == false) {
            browse(evento.urlEventoOnline!!)
        } else if (usuarioViewModel.usuario != null) {
            // onActivityResult checks only the result code, not this 445 request code.
            startActivityForResult<EscolhaIngressosActivity>(445, "evento" to evento, "ingressos" to ingressos)
        } else {
            showDialogLogin("Login", getString(R.string.evento_inscricao_login))
        }
    }

    private fun btnVerIngressosClicked(evento: Evento) {
        // Unlike the initial load, this dialog can be cancelled. The callback still dismisses it
        // and opens IngressosActivity when the tickets arrive.
        val dialog = indeterminateProgressDialog(R.string.evento_ingressos_loading)

        eventoViewModel.getIngressosUsuarioEvento(evento.id) {
            dialog.dismiss()
            if (it != null) {
                startActivity<IngressosActivity>("evento" to evento, "ingressos" to it)
            } else {
                Toast.makeText(this, R.string.evento_ingressos_erro, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload the event after a successful registration
        if (resultCode == Activity.RESULT_OK) {
            initEvento(Prefs(this).onCLickID)
        }
    }
}
