/*
 * Gives the screens one entry point for event lookups, registration in each payment mode, card
 * hashing and ticket operations. Each method makes one EventosRepository call and hands that
 * call's callback values to the caller's lambda, unchanged and in the same order. Results
 * therefore arrive asynchronously through callbacks rather than through LiveData. The repository
 * is built once, when the view model is constructed, from the Application object rather than from
 * an Activity.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import br.com.ixnorio.igreja.conteudoexclusivo.ConteudoExclusivo

class EventoViewModel (application: Application) : AndroidViewModel(application) {

    /**
     * Built in init from the application, so it does not depend on the lifetime of any activity
     * that asks this view model for data.
     */
    var repository: EventosRepository
    val eventos: MutableLiveData<Evento>

    init {

        // getApplication returns the Application handed to the constructor, which is the only
        // context the repository receives.
        repository = EventosRepository(getApplication<Application>())
        this.eventos = MutableLiveData()
    }

    /**
     * The repository's list may be null, and it is passed on as-is; EventosActivity treats a null
     * list as an empty one.
     */
    fun getEventos(context: Context, result: ((List<Evento>?) -> Unit)) {
        repository.getEventos {
            result.invoke(it)
        }
    }

    /**
     * Looks up a single event by its id and forwards the event, or null, to result.
     */
    fun getEvento(context: Context,  eventoID: Int, result: ((Evento?) -> Unit)) {
        repository.getEvento(eventoID) {
            result.invoke(it)
        }
    }

    /**
     * No user id is passed, so which user's registrations are returned is decided inside the
     * repository.
     */
    fun getEventosUsuarioInscrito(result: ((List<Evento>?) -> Unit)) {
        repository.getEventosUsuarioInscrito { eventos ->
            result.invoke(eventos)
        }
    }

    /**
     * Free registration: result gets the issued tickets and an error message, in the order the
     * repository delivers them.
     */
    fun fazerIncricaoEvento(eventoID: Int, ingressosComprar: List<IngressoComprar>, result: ((List<Ingresso>?, String?) -> Unit)) {
        repository.fazerInscricaoEvento(eventoID, ingressosComprar) { ingressos, erro ->
            result.invoke(ingressos, erro)
        }
    }

    /**
     * cpfCartao is the only optional card field; a null is forwarded as-is. The third callback
     * value is the repository's not-approved flag.
     */
    fun fazerInscricaoEventoPagoCartao(eventoID: Int, ingressosComprar: List<IngressoComprar>, valorTaxa: Float, hashCartao: String, cvv: String, mesValidade: String, anoValidade: String, cep: String, nomeCartao: String, cpfCartao: String?, nascimentoCartao: String, cartaoSalvo: Boolean, salvarCartao: Boolean, result: ((List<Ingresso>?, String?, Boolean) -> Unit)) {
        repository.fazerInscricaoEventoPagoCartao(eventoID, ingressosComprar, valorTaxa, hashCartao, cvv, mesValidade, anoValidade, cep, nomeCartao, cpfCartao, nascimentoCartao, cartaoSalvo, salvarCartao) { ingressos, erro, naoAprovado ->
            result.invoke(ingressos, erro, naoAprovado)
        }
    }

    /**
     * The boleto callback puts the success flag first, then the error message and the boleto URL.
     */
    fun fazerInscricaoEventoPagoBoleto(eventoID: Int, ingressosComprar: List<IngressoComprar>, valorTaxa: Float, result: ((Boolean, String?, String?) -> Unit)) {
        repository.fazerInscricaoEventoPagoBoleto(eventoID, ingressosComprar, valorTaxa) { aprovada, erro, urlBoleto ->
            result.invoke(aprovada, erro, urlBoleto)
        }
    }

    /**
     * Unlike boleto and cash, the Picpay callback puts its flag last, after the QR code URL and
     * the error message: whether the server asked for personal data to be updated.
     */
    fun fazerInscricaoEventoPagoPicpay(eventoID: Int, ingressosComprar: List<IngressoComprar>, valorTaxa: Float, result: ((String?, String?, Boolean) -> Unit)) {
        repository.fazerInscricaoEventoPagoPicpay(eventoID, ingressosComprar, valorTaxa) { qrCodeUrl, erro, erroAtualizarDados ->
            result.invoke(qrCodeUrl, erro, erroAtualizarDados)
        }
    }

    /**
     * Cash registration reports a success flag followed by an error message, with no ticket list.
     */
    fun fazerInscricaoEventoPagoDinheiro(eventoID: Int, ingressosComprar: List<IngressoComprar>, valorTaxa: Float, result: ((Boolean, String?) -> Unit)) {
        repository.fazerInscricaoEventoPagoDinheiro(eventoID, ingressosComprar, valorTaxa) { sucesso, erro ->
            result.invoke(sucesso, erro)
        }
    }

    /**
     * The card number, CVV and expiry go to the repository, and the resulting hash string, or
     * null, comes back through result.
     */
    fun getHashCartaoWirecard(numeroCartao: String, cvv: String, mesValidade: String, anoValidade: String, result: ((String?) -> Unit)) {
        repository.getHashCartaoWirecard(numeroCartao, cvv, mesValidade, anoValidade) { hashCard ->
            result.invoke(hashCard)
        }
    }

    /**
     * Unlike the other two hashing methods, this one sends only the card number.
     */
    fun getHashCartaoCardConnect(numeroCartao: String, result: ((String?) -> Unit)) {
        repository.getHashCartaoCardConnect(numeroCartao) { hashCard ->
            result.invoke(hashCard)
        }
    }

    /**
     * Takes the same inputs as the Wirecard variant, and the hash also comes back through the
     * callback.
     */
    fun getHashCartaoStripe(numeroCartao: String, cvv: String, mesValidade: String, anoValidade: String, result: ((String?) -> Unit)) {
        repository.getHashCartaoStripe(numeroCartao, cvv, mesValidade, anoValidade) { hashCard ->
            result.invoke(hashCard)
        }
    }

    /**
     * Fetches the tickets the user holds for one event.
     */
    fun getIngressosUsuarioEvento(idEvento: Int, result: ((List<Ingresso>?) -> Unit)) {
        repository.getIngressosUsuarioEvento(idEvento) {
            result.invoke(it)
        }
    }

    /**
     * Needs both the event id and the registration id to fetch the exclusive content list.
     */
    fun getConteudoExclusivo(idEvento: Int, idIncricao: Int, result: ((List<ConteudoExclusivo>?) -> Unit)) {
        repository.getConteudoExclusivo(idEvento, idIncricao) {
            result.invoke(it)
        }
    }

    /**
     * Changes the name of the person using a ticket; the Boolean reports the repository's outcome.
     */
    fun editarUtilizadorIngresso(idIngresso: Int, nome: String, result: ((Boolean) -> Unit)) {
        repository.editarUtilizadorIngresso(idIngresso, nome){
            result.invoke(it)
        }
    }
}
