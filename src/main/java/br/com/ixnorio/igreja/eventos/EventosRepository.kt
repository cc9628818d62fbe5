/*
 * Wraps the app's REST endpoints for events, ticket registrations, card tokenization and exclusive
 * content behind callback-style methods. Each request is enqueued asynchronously with Retrofit and
 * carries a Bearer header built from the token stored in Prefs. Where the endpoint needs it, the
 * request also carries the stored user's id. Each method reports its outcome by invoking the
 * caller's lambda exactly once, from either onFailure or onResponse. The card purchase expects a
 * card hash or token string; three methods here obtain one, through Moip encryption, a CardConnect
 * token call or a Stripe token. All paid and free registrations post to the same
 * fazerInscricaoEvento endpoint, and server error bodies are decoded by getErrorMessage and
 * isErrorAtualizarDados using the ResponseInscricao shape.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context
import android.util.Log
import br.com.moip.encryption.entities.CreditCard
import br.com.moip.encryption.exception.MoipEncryptionException
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.ApiCardConnect
import br.com.ixnorio.igreja.api.ResponseConteudoExclusivo
import br.com.ixnorio.igreja.api.ResponseEventos
import br.com.ixnorio.igreja.api.ResponseInscricao
import br.com.ixnorio.igreja.api.createApiService
import br.com.ixnorio.igreja.conteudoexclusivo.ConteudoExclusivo
import br.com.ixnorio.igreja.pagamento.CardConnectToken
import br.com.ixnorio.igreja.pagamento.CartaoPagamento
import br.com.ixnorio.igreja.pagamento.ChavePublicaGateway
import br.com.ixnorio.igreja.pagamento.Pagamento
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs
import com.google.gson.Gson
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.Card
import com.stripe.android.model.Token
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.spongycastle.jce.provider.BouncyCastleProvider
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.security.Security
import java.text.SimpleDateFormat

//classe pra acessar o repositorio de eventos
class EventosRepository(val context: Context): AnkoLogger {

    /**
     * Built on first use, so constructing the repository does no network setup until a method that
     * calls the main API runs.
     */
    private val apiService: API by lazy{
        createApiService()
    }

    /**
     * Separate client used only by getHashCartaoCardConnect; every other request goes through
     * apiService.
     */
    private val apiCardConnect = ApiCardConnect.create()

    /**
     * Token and user are read from Prefs at each call rather than cached, so a token saved after
     * construction is used by later requests.
     */
    private val prefs = Prefs(context)

    //todos os eventos disponiveis
    fun getEventos(callback: (eventos: List<Evento>?) -> Unit){

        // A network failure and an HTTP error with no parsed body both end in callback(null), so
        // callers cannot tell them apart.
        apiService.getEventos("Bearer ${prefs.token}").enqueue(object : Callback<ResponseEventos> {
            override fun onFailure(call: Call<ResponseEventos>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                call: Call<ResponseEventos>,
                response: Response<ResponseEventos>
            ) {
                // Sorts ascending by start date. A dataInicio that fails to parse gets a null key,
                // and sortedBy places null keys before all dates. A new SimpleDateFormat is
                // created per element, and the pattern's Z expects an offset such as -0300.
                val eventos = response.body()?.eventos?.sortedBy {
                    try {
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(it.dataInicio)
                    } catch (e: Exception){
                        null
                    }
                }
                callback(eventos)
            }
        })
    }

    //retorna um evento pelo id dele
    fun getEvento(eventoID: Int, callback: (evento: Evento?) -> Unit){
        // Fetches one event by id and adjusts it in place before handing it back.
        apiService.getEvento("Bearer ${prefs.token}", eventoID).enqueue(object : Callback<Evento> {
            override fun onFailure(call: Call<Evento>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<Evento>, response: Response<Evento>) {
                val evento = response.body()
                // Dynamic form fields are reordered by their ordem value so the UI can render them
                // in sequence.
                evento?.camposDinamicos = evento?.camposDinamicos?.sortedBy { it.ordem }
                evento?.tiposIngresso?.forEach {
                    // Caps purchasable tickets per type by both stock and per-user limit, e.g.
                    // quantidade 50 and limitePorUsuario 4 gives 4; quantidade 2 and limite 4
                    // gives 2.
                    it.quantidadePodeComprar = Math.min(it.quantidade, it.limitePorUsuario)
                }
                callback(evento)
            }
        })
    }

    //pega os eventos que o usuario tem ingresso
    fun getEventosUsuarioInscrito(callback: (eventos: List<Evento>?) -> Unit){

        // Without a stored user, the id sent is 0.
        apiService.getEventosUsuarioInscrito("Bearer ${prefs.token}", (prefs.usuario?.id ?: 0)).enqueue(object : Callback<ResponseEventos> {
            override fun onFailure(call: Call<ResponseEventos>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                call: Call<ResponseEventos>,
                response: Response<ResponseEventos>
            ) {
                val eventos = response.body()?.eventos?.sortedBy {
                    try {
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(it.dataInicio)
                    } catch (e: Exception){
                        null
                    }
                }
                callback(eventos)
            }
        })

    }

    //faz inscricao de ingressos gratis
    fun fazerInscricaoEvento(eventoID: Int, ingressosInscrever: List<IngressoComprar>, callback: (ingressosInscritos: List<Ingresso>?, error: String?) -> Unit){

        // Free registration sends only the "inscricoes" key; the paid variants add a "pagamento"
        // entry to the same map shape.
        val ingressos = mapOf("inscricoes" to ingressosInscrever)

        apiService.fazerInscricaoEvento("Bearer ${prefs.token}", (prefs.usuario?.id ?: 0), eventoID, ingressos).enqueue(object : Callback<ResponseInscricao> {
            override fun onFailure(call: Call<ResponseInscricao>, t: Throwable) {
                t.printStackTrace()
                callback(null, null)
            }

            override fun onResponse(
                call: Call<ResponseInscricao>,
                response: Response<ResponseInscricao>
            ) {
                info { "onresponse ${response.body()}" }
                // Registrations are passed only on a 2xx response. The error text is parsed from
                // the error body, which is null on success, so a success yields (list, null) and a
                // failure yields (null, message or null).
                val inscricoes = if(response.isSuccessful) response.body()?.inscricoes else null
                callback(inscricoes, getErrorMessage(response.errorBody()?.string()))
            }

        })
    }

    //faz inscricao de ingressos com pagamento por cartao
    fun fazerInscricaoEventoPagoCartao(eventoID: Int, ingressosComprar: List<IngressoComprar>, valorTaxa: Float, hashCartao: String, cvv: String, mesValidade: String, anoValidade: String, cep: String, nomeCartao: String, cpfCartao: String?, nascimentoCartao: String, cartaoSalvo: Boolean, salvarCartao: Boolean, callback: (ingressosInscritos: List<Ingresso>?, error: String?, naoAprovado: Boolean) -> Unit){

        //guarda o valor dos itens, pra enviar o valor ja com a taxa somada
        var valorTotal = 0f

        // Each entry adds its ticket type's valor once, with a null price counting as 0. For
        // example, entries priced 30.0 and 20.0 with valorTaxa 5.0 send valor 55.0.
        ingressosComprar.forEach { ingresso ->
            valorTotal += ingresso.tipoIngresso.valor ?: 0f
        }


        // validade joins month with the last two characters of the year: "07" and "2030" give
        // "0730", and a two-digit "30" is kept as is. usuarioCartao receives cartaoSalvo.
        val pagamento = CartaoPagamento(
            token = hashCartao,
            cvv = cvv,
            validade = "${mesValidade}${anoValidade.takeLast(2)}",
            codigoPostal = cep,
            usuarioCartao = cartaoSalvo,
            nome = nomeCartao,
            dataNascimento = nascimentoCartao,
            cpf = cpfCartao
        )


        // salvarCartao is set from salvarCartao, while usuarioCartao above carries cartaoSalvo;
        // the two flags are separate.
        val metodoPagamento = Pagamento(
            metodoPagamento = Constants.METODO_CARTAO,
            valor = valorTotal + valorTaxa,
            cartao = pagamento,
            salvarCartao = salvarCartao
        )

        // Same endpoint as free registration, with the payment object added under "pagamento".
        val dados = mapOf("inscricoes" to ingressosComprar, "pagamento" to metodoPagamento)

        apiService.fazerInscricaoEvento("Bearer ${prefs.token}", (prefs.usuario?.id ?: 0), eventoID, dados).enqueue(object : Callback<ResponseInscricao> {
            override fun onFailure(call: Call<ResponseInscricao>, t: Throwable) {
                t.printStackTrace()
                // Here naoAprovado is true on network failure as well.
                callback(null, null, true)
            }

            override fun onResponse(
                call: Call<ResponseInscricao>,
                response: Response<ResponseInscricao>
            ) {


                val responseBody = response.body()
                // The payment status drives the third callback argument, independent of whether
                // inscricoes is present.
                val statusPagamento = responseBody?.pagamento?.status?.situacao
                val inscricoes = if(response.isSuccessful) responseBody?.inscricoes else null

                // The third argument is true when the server reports no status or NAO_APROVADO.
                // onFailure also passes true, so a network failure is treated the same as a
                // payment not approved, with no error message.
                callback(inscricoes, getErrorMessage(response.errorBody()?.string()), statusPagamento == null || statusPagamento == ResponseInscricao.StatusInscricao.NAO_APROVADO)
            }
        })
    }


    //faz inscricao de ingressos com pagamento por boleto
    fun fazerInscricaoEventoPagoBoleto(eventoID: Int, ingressosComprar: List<IngressoComprar>, valorTaxa: Float, callback: (sucessoCompra: Boolean, error: String?, urlBoleto: String?) -> Unit){

        //guarda o valor dos itens, pra enviar o valor ja com a taxa somada
        var valorTotal = 0f

        // Same price sum as the card flow: null prices count as 0 and the fee is added once at the
        // end.
        ingressosComprar.forEach { ingresso ->
            valorTotal += ingresso.tipoIngresso.valor ?: 0f
        }


        val metodoPagamento = Pagamento(
            metodoPagamento = Constants.METODO_BOLETO,
            valor = valorTotal + valorTaxa
        )

        val dados = mapOf("inscricoes" to ingressosComprar, "pagamento" to metodoPagamento)

        // The outcome is a boolean derived from the payment status rather than the registration
        // list.
        apiService.fazerInscricaoEvento("Bearer ${prefs.token}", (prefs.usuario?.id ?: 0), eventoID, dados).enqueue(object : Callback<ResponseInscricao> {
            override fun onFailure(call: Call<ResponseInscricao>, t: Throwable) {
                t.printStackTrace()
                callback(false, null, null)
            }

            override fun onResponse(
                call: Call<ResponseInscricao>,
                response: Response<ResponseInscricao>
            ) {
                val responseBody = response.body()
                val statusPagamento = responseBody?.pagamento?.status?.situacao
                // Debug log of the whole body re-serialized as JSON.
                info { "response == ${response?.run{Gson().toJson(response.body())}}"}
                // Only the first boleto's URL is returned; an empty or missing list gives null.
                val linkBoleto = responseBody?.pagamento?.boletos?.firstOrNull()?.url
                // Success means APROVADO or EM_ANALISE. Any other status, or a missing body,
                // reports false, even on HTTP 2xx.
                callback(statusPagamento == ResponseInscricao.StatusInscricao.APROVADO || statusPagamento == ResponseInscricao.StatusInscricao.EM_ANALISE, getErrorMessage(response.errorBody()?.string()), linkBoleto)
            }

        })
    }

    //faz inscricao de ingressos com pagamento por picpay
    fun fazerInscricaoEventoPagoPicpay(eventoID: Int, ingressosComprar: List<IngressoComprar>, valorTaxa: Float, callback: (qrCodeUrl: String?, error: String?, erroAtualizarDados: Boolean) -> Unit){

        //guarda o valor dos itens, pra enviar o valor ja com a taxa somada
        var valorTotal = 0f

        // Same price sum as the other paid flows.
        ingressosComprar.forEach { ingresso ->
            valorTotal += ingresso.tipoIngresso.valor ?: 0f
        }


        val metodoPagamento = Pagamento(
            metodoPagamento = Constants.METODO_PICPAY,
            valor = valorTotal + valorTaxa
        )

        val dados = mapOf("inscricoes" to ingressosComprar, "pagamento" to metodoPagamento)

        // PicPay flow returns a QR code URL instead of a status.
        apiService.fazerInscricaoEvento("Bearer ${prefs.token}", (prefs.usuario?.id ?: 0), eventoID, dados).enqueue(object : Callback<ResponseInscricao> {
            override fun onFailure(call: Call<ResponseInscricao>, t: Throwable) {
                t.printStackTrace()
                // A network failure reports no URL, no message and false for the update-data flag.
                callback(null,null, false)
            }

            override fun onResponse(
                call: Call<ResponseInscricao>,
                response: Response<ResponseInscricao>
            ) {
                val responseBody = response.body()
                info { "response == ${response?.run{Gson().toJson(response.body())}}"}
                val qrCodes = responseBody?.pagamento?.qrCodes
                // The error body is read once into a local and passed to both parsers, since an
                // OkHttp ResponseBody string can only be consumed once.
                val errorBody = response.errorBody()?.string()
                // The first QR code's URL, or null if none; the third argument tells the caller
                // the server asked for personal data to be updated.
                callback(qrCodes?.firstOrNull()?.url, getErrorMessage(errorBody), isErrorAtualizarDados(errorBody))
            }

        })
    }

    //faz inscricao de ingressos com pagamento em dinheiro
    fun fazerInscricaoEventoPagoDinheiro(eventoID: Int, ingressosComprar: List<IngressoComprar>, valorTaxa: Float, callback: (sucesso: Boolean, error: String?) -> Unit){

        //guarda o valor dos itens, pra enviar o valor ja com a taxa somada
        var valorTotal = 0f

        // Same price sum as the other paid flows.
        ingressosComprar.forEach { ingresso ->
            valorTotal += ingresso.tipoIngresso.valor ?: 0f
        }


        val metodoPagamento = Pagamento(
            metodoPagamento = Constants.METODO_DINHEIRO,
            valor = valorTotal + valorTaxa
        )

        val dados = mapOf("inscricoes" to ingressosComprar, "pagamento" to metodoPagamento)

        apiService.fazerInscricaoEvento("Bearer ${prefs.token}", (prefs.usuario?.id ?: 0), eventoID, dados).enqueue(object : Callback<ResponseInscricao> {
            override fun onFailure(call: Call<ResponseInscricao>, t: Throwable) {
                t.printStackTrace()
                callback(false, null)
            }

            override fun onResponse(
                call: Call<ResponseInscricao>,
                response: Response<ResponseInscricao>
            ) {
                val responseBody = response.body()
                val statusPagamento = responseBody?.pagamento?.status?.situacao
                info { "response == ${response?.run{Gson().toJson(response.body())}}"}
                // Cash counts as successful when APROVADO or AGUARDANDO, unlike boleto, which
                // accepts EM_ANALISE instead of AGUARDANDO.
                callback(statusPagamento == ResponseInscricao.StatusInscricao.APROVADO || statusPagamento == ResponseInscricao.StatusInscricao.AGUARDANDO, getErrorMessage(response.errorBody()?.string()))
            }

        })
    }

    //converte o cartao em hash pra rodar no servidor da wirecard
    fun getHashCartaoWirecard(numeroCartao: String, cvv: String, mesValidade: String, anoValidade: String, callback: (hash: String?) -> Unit){

        //pega a chave publica da wirecard
        apiService.getChavePublicaGateway("Bearer ${prefs.token}", Constants.GATEWAY_WIRECARD).enqueue(object : Callback<List<ChavePublicaGateway>> {
            // Any failure, including a missing key, reports a null hash.
            override fun onFailure(call: Call<List<ChavePublicaGateway>>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                call: Call<List<ChavePublicaGateway>>,
                response: Response<List<ChavePublicaGateway>>
            ) {
                // Only the first key returned is used. A null body or empty list leaves this null
                // and skips encryption.
                val chavePublicaGateway = response.body()?.firstOrNull()?.chavePublicaGatewayPagamento
                info { "chave publica $chavePublicaGateway" }
                if(chavePublicaGateway != null){
                    val card = CreditCard()
                    card.cvc = cvv
                    card.number = numeroCartao
                    card.expirationMonth = mesValidade
                    // The year is prefixed with "20", so anoValidade is expected as two digits:
                    // "30" becomes "2030".
                    card.expirationYear = "20$anoValidade"
                    card.publicKey = chavePublicaGateway

                    try {
                        // The Spongy Castle provider is registered before encrypting.
                        // Security.addProvider returns -1 without adding anything if a provider of
                        // the same name is already installed, so repeated calls do not stack
                        // providers.
                        Security.addProvider(BouncyCastleProvider())
                        callback(card.encrypt())
                    }catch (e: MoipEncryptionException){
                        e.printStackTrace()
                        callback(null)
                    }

                } else {
                    callback(null)
                }
            }
        })
    }

    //converte o numero do cartao em token pela cardconnect
    fun getHashCartaoCardConnect(numeroCartao: String, callback: (hash: String?) -> Unit){

        // Sends the raw card number under "account" and returns the token from the response, or
        // null on failure or an empty body.
        apiCardConnect.getCardToken(mapOf("account" to numeroCartao)).enqueue(object : Callback<CardConnectToken> {
            override fun onFailure(call: Call<CardConnectToken>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                call: Call<CardConnectToken>,
                response: Response<CardConnectToken>
            ) {
                callback(response.body()?.token)
            }

        })


    }
    /**
     * Fetches the Stripe publishable key from the app's API, then asks the Stripe SDK for a card
     * token and returns its id. This takes two asynchronous steps, with the callback invoked from
     * the innermost one.
     */
    fun getHashCartaoStripe(numeroCartao: String, cvv: String, mesValidade: String, anoValidade: String, callback: (hash: String?) -> Unit){

        //pega a chave publica da stripe
        apiService.getChavePublicaGateway("Bearer ${prefs.token}", Constants.GATEWAY_STRIPE).enqueue(object : Callback<List<ChavePublicaGateway>> {
            override fun onFailure(call: Call<List<ChavePublicaGateway>>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                call: Call<List<ChavePublicaGateway>>,
                response: Response<List<ChavePublicaGateway>>
            ) {
                val chavePublicaGateway = response.body()?.firstOrNull()?.chavePublicaGatewayPagamento
                info { "chave publica $chavePublicaGateway" }
                if(chavePublicaGateway != null){


                    // Stores the fetched key as the process-wide PaymentConfiguration, which is
                    // read back two lines below when the Stripe client is built.
                    PaymentConfiguration.init(context, chavePublicaGateway)


                    // mesValidade and anoValidade are parsed with toInt, so they must be numeric
                    // strings; the year is passed unchanged, without the "20" prefix used in the
                    // Moip flow.
                    val card = Card.create(numeroCartao, mesValidade.toInt(), anoValidade.toInt(), cvv)
                    val stripe = Stripe(context, PaymentConfiguration.getInstance(context).publishableKey)
                    stripe.createToken(
                        card,
                        null,
                        object : ApiResultCallback<Token> {
                            // The token id is what callers pass on as the card hash.
                            override fun onSuccess(result: Token) {
                                Log.v("Token!", "Token Created!!")
                                callback(result.id)
                            }

                            override fun onError(e: Exception) {
                                Log.v("Token!", "Token Not Created!!")
                                callback(null)
                            }
                        }
                    )


                } else {
                    callback(null)
                }
            }
        })


    }

    /**
     * Lists the current user's registrations (tickets) for one event; null on failure or a missing
     * body.
     */
    fun getIngressosUsuarioEvento(idEvento: Int, callback: (ingressos: List<Ingresso>?) -> Unit){

        apiService.getInscricoesEvento("Bearer ${prefs.token}", (prefs.usuario?.id ?: 0), idEvento).enqueue(object : Callback<ResponseInscricao> {
            override fun onFailure(call: Call<ResponseInscricao>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                call: Call<ResponseInscricao>,
                response: Response<ResponseInscricao>
            ) {
                callback(response.body()?.inscricoes)
            }
        })
    }

    /**
     * Exclusive content is requested per event and per registration, so the caller needs an
     * inscription id from getIngressosUsuarioEvento or a registration call.
     */
    fun getConteudoExclusivo(idEvento: Int, idIncricao: Int, callback: (conteudos: List<ConteudoExclusivo>?) -> Unit){
        apiService.getConteudoExclusivo("Bearer ${prefs.token}", (prefs.usuario?.id ?: 0), idEvento, idIncricao).enqueue(object : Callback<ResponseConteudoExclusivo> {
            override fun onFailure(call: Call<ResponseConteudoExclusivo>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                call: Call<ResponseConteudoExclusivo>,
                response: Response<ResponseConteudoExclusivo>
            ) {
                callback(response.body()?.conteudos)
            }
        })
    }

    /**
     * Renames the holder of one ticket; only the name is sent.
     */
    fun editarUtilizadorIngresso(idIngresso: Int, nome: String, callback: (sucesso: Boolean) -> Unit){
        apiService.editarUtilizador("Bearer ${prefs.token}", idIngresso, mapOf("nome" to nome)).enqueue(object : Callback<br.com.ixnorio.igreja.api.Response> {
            override fun onFailure(call: Call<br.com.ixnorio.igreja.api.Response>, t: Throwable) {
                t.printStackTrace()
                callback(false)
            }

            override fun onResponse(
                call: Call<br.com.ixnorio.igreja.api.Response>,
                response: retrofit2.Response<br.com.ixnorio.igreja.api.Response>
            ) {
                // Success requires both an HTTP 2xx and a body whose status is true; a 2xx with a
                // missing body or a false status reports false.
                callback(response.isSuccessful && response.body()?.status == true)
            }
        })
    }

    //pega a mensagem de erro do service
    fun getErrorMessage(errorBody: String?): String?{


        info { "json $errorBody" }
        // A null or empty body gives null. Otherwise the body is read as a ResponseInscricao and
        // its error.message is returned. Malformed JSON, or JSON without an error object, also
        // gives null.
        return if(errorBody != null && errorBody.isNotEmpty()){
            try {
                val jsonObject = Gson().fromJson(errorBody, ResponseInscricao::class.java)
                jsonObject.error?.message
            }catch (e: Exception){
                e.printStackTrace()
                null
            }
        } else {
            info { "retornou null final" }
            null
        }
    }

    /**
     * Parses the same error body shape as getErrorMessage but returns the atualizarDadosPessoais
     * flag, with null, empty, unparsable or missing values all mapping to false.
     */
    fun isErrorAtualizarDados(errorBody: String?): Boolean{


        info { "json atualizar dados $errorBody" }
        return if(errorBody != null && errorBody.isNotEmpty()){
            try {
                // Gson fills only the fields present in the JSON, so an error body carrying just
                // atualizarDadosPessoais still parses.
                val jsonObject = Gson().fromJson(errorBody, ResponseInscricao::class.java)
                jsonObject.atualizarDadosPessoais ?: false
            }catch (e: Exception){
                e.printStackTrace()
                false
            }
        } else {
            info { "retornou null final" }
            false
        }
    }

}
