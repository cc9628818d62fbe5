/*
 * Stub server routes for events: events, ticket types, registrations, tickets, saved cards, gateways, exclusive content, CardConnect (see StubServer.kt).
 * Stands in for the church's event and payment API. Ticket types carry their stock and sale window,
 * from which flagEsgotado/flagVendaDisponivel are computed; a registration creates one ticket per
 * entry and takes it from the stock. The payment services are not rebuilt: cash, transfer and PicPay
 * registrations are recorded as awaiting payment (AGUARDANDO), a boleto as under analysis until it is
 * paid (EM_ANALISE), and the card gateway declines (NAO_APROVADO) every card, whatever the data
 * ([StubServer.cardGateway]; no data file changes it, only a test's own code answers in its place).
 * Only paid (APROVADO) registrations are tickets: they are what the user's ticket and event lists show.
 */
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.text.SimpleDateFormat
import java.util.Date

fun StubServer.eventosRoutes() {
    fun erro(status: Int, message: String, atualizarDados: Boolean = false) =
        json(status, mapOf("error" to mapOf("message" to message), "atualizarDadosPessoais" to atualizarDados))
    fun dono(req: Request, id: Int) = user(req)?.takeIf { it.int("id") == id }
    fun data(texto: String?): Date? = texto?.let { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(it) }
    fun lista(obj: JsonObject, nome: String) = obj.get(nome)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }.orEmpty()

    /** A ticket type as the app reads it: sold out at no stock, on sale within its window. */
    fun tipo(t: JsonObject) = t.deepCopy().apply {
        val agora = Date()
        val esgotado = t.int("quantidade")!! <= 0
        val inicio = data(t.str("dataInicioPublicacao"))
        val fim = data(t.str("dataFimPublicacao"))
        addProperty("flagEsgotado", esgotado)
        addProperty("flagVendaDisponivel", !esgotado && (inicio == null || !inicio.after(agora)) && (fim == null || fim.after(agora)))
    }
    fun evento(e: JsonObject) = e.deepCopy().apply {
        add("tiposIngresso", JsonArray().apply { all("tiposIngresso").filter { it.int("evento") == e.int("id") }.forEach { add(tipo(it)) } })
    }
    fun situacao(inscricao: JsonObject) = inscricao.int("pagamento")?.let { find("pagamentos", it)?.str("situacao") } ?: "APROVADO"
    /** A registration as the app's Ingresso: its event and type in full and its QR code. */
    fun ingresso(i: JsonObject): JsonObject {
        val ev = evento(find("eventos", i.int("evento")!!)!!)
        val tipo = tipo(find("tiposIngresso", i.int("tipoIngresso")!!)!!)
        return JsonObject().apply {
            addProperty("id", i.int("id"))
            addProperty("idPublico", i.str("idPublico"))
            add("evento", ev)
            addProperty("qrCodeUrl", "${baseUrl}api/v1/evento/inscricao/${i.int("id")}/qrcode")
            addProperty("utilizador", i.str("utilizador"))
            add("tipoIngresso", tipo)
            add("camposDinamicos", ev.get("camposDinamicos"))
            addProperty("flagPossuiConteudo", tipo.get("flagPossuiConteudo").asBoolean)
        }
    }
    fun ingressos(usuario: Int, evento: Int? = null) = all("inscricoes").filter {
        it.int("usuario") == usuario && (evento == null || it.int("evento") == evento) && situacao(it) == "APROVADO"
    }

    route("GET", "/api/v1/igreja/{igreja}/evento") { req ->
        ok(mapOf("eventos" to all("eventos").filter { it.int("igreja") == req.int("igreja") }.map { evento(it) }))
    }
    route("GET", "/api/v1/igreja/{igreja}/evento/{id}") { req ->
        find("eventos", req.int("id"))?.takeIf { it.int("igreja") == req.int("igreja") }?.let { ok(evento(it)) } ?: notFound()
    }
    // The events the user holds tickets for.
    route("GET", "/api/v1/usuario/{usuario}/evento") { req ->
        val usuario = dono(req, req.int("usuario")) ?: return@route unauthorized()
        val ids = ingressos(usuario.int("id")!!).map { it.int("evento") }.toSet()
        ok(mapOf("eventos" to all("eventos").filter { it.int("id") in ids }.map { evento(it) }))
    }
    route("GET", "/api/v1/usuario/{usuario}/evento/{evento}/inscricao") { req ->
        val usuario = dono(req, req.int("usuario")) ?: return@route unauthorized()
        ok(mapOf("inscricoes" to ingressos(usuario.int("id")!!, req.int("evento")).map { ingresso(it) }))
    }

    // A registration: {"inscricoes": [IngressoComprar...], "pagamento": {...}} (no payment when free).
    route("POST", "/api/v1/usuario/{usuario}/evento/{evento}/inscricao") { req ->
        val usuario = dono(req, req.int("usuario")) ?: return@route unauthorized()
        val uid = usuario.int("id")!!
        val ev = find("eventos", req.int("evento"))?.let { evento(it) } ?: return@route notFound()
        if (ev.get("flagPermitirInscricoes")?.takeIf { !it.isJsonNull }?.asBoolean != true) return@route erro(400, "As inscrições deste evento estão encerradas")
        val corpo = req.json()
        val pedidas = lista(corpo, "inscricoes")
        if (pedidas.isEmpty()) return@route erro(400, "Escolha ao menos um ingresso")
        val tipos = lista(ev, "tiposIngresso")
        var total = 0.0
        for ((idTipo, quantidade) in pedidas.groupingBy { it.int("tipoIngresso") }.eachCount()) {
            val tipo = tipos.firstOrNull { it.int("id") == idTipo } ?: return@route erro(400, "Tipo de ingresso inválido")
            if (!tipo.get("flagVendaDisponivel").asBoolean) return@route erro(400, "${tipo.str("descricao")}: venda indisponível")
            val jaTem = all("inscricoes").count { it.int("usuario") == uid && it.int("tipoIngresso") == idTipo && situacao(it) != "NAO_APROVADO" }
            if (quantidade > tipo.int("quantidade")!! || jaTem + quantidade > tipo.int("limitePorUsuario")!!) {
                return@route erro(400, "${tipo.str("descricao")}: limite de ingressos excedido")
            }
            total += quantidade * (tipo.get("valor")?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0)
        }
        for (pedida in pedidas) {
            if (pedida.str("utilizador").isNullOrBlank()) return@route erro(400, "Informe o nome de cada participante")
            val respostas = lista(pedida, "camposDinamicos")
            for (pergunta in lista(ev, "camposDinamicos").sortedBy { it.int("ordem") }) {
                if (pergunta.get("flagObrigatorio").asBoolean && respostas.firstOrNull { it.int("id") == pergunta.int("id") }?.str("resposta").isNullOrEmpty()) {
                    return@route erro(400, "Responda: ${pergunta.str("descricao")}")
                }
            }
        }

        val pagamento = corpo.get("pagamento").obj()
        var situacao = "APROVADO"
        var metodo: String? = null
        if (total > 0) {
            metodo = pagamento?.str("metodoPagamento") ?: return@route erro(400, "Escolha a forma de pagamento")
            val gateway = all("metodosPagamento").firstOrNull { it.int("igreja") == ev.int("igreja") && it.str("codigoMetodoPagamento") == metodo }
            if (lista(ev, "metodosPagamento").none { it.str("codigo") == metodo } || (gateway == null && metodo != "DINHEIRO" && metodo != "TRANSFERENCIA")) {
                return@route erro(400, "Forma de pagamento não aceita neste evento")
            }
            // The service fee, unless the event takes it on: the variable rate grossed up, plus the fixed fee.
            val taxa = if (gateway != null && ev.get("flagAssumirTaxasServico")?.takeIf { !it.isJsonNull }?.asBoolean == false) {
                val p = gateway.get("percentualTaxaVariavel").asDouble / 100
                total * p / (1 - p) + gateway.get("valorTaxaFixaTransacao").asDouble
            } else 0.0
            if (Math.abs(pagamento.get("valor").asDouble - (total + taxa)) > 0.01) return@route erro(400, "Valor do pagamento divergente")
            // The gateways ask for the payer's CPF, phone and birth date (CardConnect never, Stripe not for cards).
            val idGateway = gateway?.int("idGatewayPagamento") ?: 0
            val completos = !usuario.str("telefone").isNullOrEmpty() && usuario.str("dataNascimento") != null &&
                lista(usuario, "documentos").any { it.str("documentoTipo") == "CPF" }
            if (!completos && metodo != "DINHEIRO" && metodo != "TRANSFERENCIA" && idGateway != 3 && !(metodo == "CARTAO" && idGateway == 2)) {
                return@route erro(400, "Complete seus dados pessoais para pagar com esta forma de pagamento", true)
            }
            situacao = when (metodo) {
                "CARTAO" -> {
                    val cartao = pagamento.get("cartao").obj()
                    val token = cartao?.str("token")
                    val salvo = cartao?.get("usuarioCartao")?.asBoolean == true
                    if (token.isNullOrEmpty() || (salvo && all("cartoes").none { it.int("usuario") == uid && it.str("token") == token })) {
                        return@route erro(400, "Cartão inválido")
                    }
                    cardGateway(pagamento)
                }
                "BOLETO" -> "EM_ANALISE"
                else -> "AGUARDANDO"
            }
        }

        val pago = metodo?.let {
            insert("pagamentos", JsonObject().apply {
                addProperty("usuario", uid); addProperty("evento", ev.int("id")); addProperty("metodoPagamento", it)
                addProperty("valor", pagamento!!.get("valor").asDouble); addProperty("situacao", situacao)
            })
        }
        val status = JsonObject().apply { add("status", JsonObject().apply { addProperty("situacao", situacao) }) }
        if (situacao == "NAO_APROVADO") {
            return@route json(402, mapOf("error" to mapOf("message" to "Pagamento não aprovado pela operadora do cartão"), "pagamento" to status))
        }
        val criadas = pedidas.map { pedida ->
            val tipo = find("tiposIngresso", pedida.int("tipoIngresso")!!)!!
            tipo.addProperty("quantidade", tipo.int("quantidade")!! - 1)
            insert("inscricoes", JsonObject().apply {
                addProperty("usuario", uid); addProperty("evento", ev.int("id")); addProperty("tipoIngresso", tipo.int("id"))
                addProperty("utilizador", pedida.str("utilizador"))
                add("camposDinamicos", pedida.get("camposDinamicos"))
                addProperty("pagamento", pago?.int("id"))
            }).apply { addProperty("idPublico", "EV${ev.int("id")}-%04d".format(int("id"))) }
        }
        val cartao = pagamento?.get("cartao").obj()
        if (situacao == "APROVADO" && cartao != null && pagamento?.get("salvarCartao")?.takeIf { !it.isJsonNull }?.asBoolean == true) {
            insert("cartoes", JsonObject().apply {
                addProperty("usuario", uid); addProperty("token", cartao.str("token"))
                addProperty("cartao", "************" + cartao.str("token")!!.takeLast(4))
                addProperty("nome", cartao.get("portador").obj()?.str("nome")); addProperty("validade", cartao.str("validade"))
                addProperty("idGatewayPagamento", all("metodosPagamento").firstOrNull { it.str("codigoMetodoPagamento") == "CARTAO" }?.int("idGatewayPagamento"))
            })
        }
        if (pago != null) {
            if (metodo == "BOLETO") status.add("boletos", JsonArray().apply { add(JsonObject().apply {
                addProperty("url", "${baseUrl}api/v1/pagamento/${pago.int("id")}/boleto") }) })
            if (metodo == "PICPAY") status.add("qrCodes", JsonArray().apply { add(JsonObject().apply {
                addProperty("id", pago.int("id")); addProperty("url", "https://app.picpay.com/checkout/igreja-${pago.int("id")}") }) })
        }
        ok(mapOf("inscricoes" to if (situacao == "APROVADO") criadas.map { ingresso(it) } else emptyList(),
            "pagamento" to if (pago != null) status else null))
    }

    // The boleto of a payment, as the page the app opens in the browser.
    route("GET", "/api/v1/pagamento/{id}/boleto") { req ->
        val pago = find("pagamentos", req.int("id"))?.takeIf { it.str("metodoPagamento") == "BOLETO" } ?: return@route notFound()
        // The page shows only the amount and the payment's state, while a real boleto also carries
        // the bank's barcode and its typeable line.
        Reply(200, "<html><body><h1>Boleto</h1><p>Valor: R$ %.2f</p><p>Situação: %s</p></body></html>"
            .format(pago.get("valor").asDouble, pago.str("situacao")), "text/html; charset=utf-8")
    }
    // The ticket's QR code (SVG) of its public id.
    route("GET", "/api/v1/evento/inscricao/{id}/qrcode") { req ->
        val inscricao = find("inscricoes", req.int("id")) ?: return@route notFound()
        val matriz = QRCodeWriter().encode(inscricao.str("idPublico"), BarcodeFormat.QR_CODE, 0, 0)
        val quadros = StringBuilder()
        for (y in 0 until matriz.height) for (x in 0 until matriz.width) if (matriz.get(x, y)) quadros.append("<rect x='$x' y='$y' width='1' height='1'/>")
        Reply(200, "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 ${matriz.width} ${matriz.height}'>$quadros</svg>", "image/svg+xml")
    }
    // Renames a ticket's holder: {"nome": ...}.
    route("PUT", "/api/v1/evento/inscricao/{id}") { req ->
        val usuario = user(req) ?: return@route unauthorized()
        val inscricao = find("inscricoes", req.int("id"))?.takeIf { it.int("usuario") == usuario.int("id") } ?: return@route notFound()
        val nome = req.json().str("nome")
        if (nome.isNullOrBlank()) return@route json(400, mapOf("status" to false, "code" to 400, "message" to "Informe o nome"))
        inscricao.addProperty("utilizador", nome)
        ok(mapOf("status" to true, "code" to 200, "message" to "Participante alterado"))
    }
    // The exclusive content of a ticket's event, when its ticket type gives access to it.
    route("GET", "/api/v1/usuario/{usuario}/evento/{evento}/inscricao/{inscricao}/conteudo") { req ->
        val usuario = dono(req, req.int("usuario")) ?: return@route unauthorized()
        val inscricao = ingressos(usuario.int("id")!!, req.int("evento")).firstOrNull { it.int("id") == req.int("inscricao") }
            ?: return@route notFound()
        val comConteudo = find("tiposIngresso", inscricao.int("tipoIngresso")!!)!!.get("flagPossuiConteudo").asBoolean
        ok(mapOf("conteudos" to if (comConteudo) all("conteudosExclusivos").filter { it.int("evento") == req.int("evento") } else emptyList()))
    }

    // The gateways' public keys and the user's saved cards.
    route("GET", "/api/v1/igreja/{igreja}/gateway-pagamento/{gateway}") { req ->
        if (user(req) == null) return@route unauthorized()
        ok(all("metodosPagamento").filter { it.int("igreja") == req.int("igreja") && it.int("idGatewayPagamento") == req.int("gateway") && it.str("chavePublicaGatewayPagamento") != null }
            .map { mapOf("id" to it.int("idGatewayPagamento"), "chavePublicaGatewayPagamento" to it.str("chavePublicaGatewayPagamento")) }.distinct())
    }
    route("GET", "/api/v1/usuario/{igreja}/{usuario}/cartoes") { req ->
        val usuario = dono(req, req.int("usuario")) ?: return@route unauthorized()
        ok(all("cartoes").filter { it.int("usuario") == usuario.int("id") })
    }
    // CardConnect's tokenizer: a payment service stand-in that refuses every card number.
    route("POST", "/cardconnect/cardsecure/api/v1/ccn/tokenize") {
        // Every request gets status 400 and no token here, whatever card number it carries,
        // whereas CardConnect's CardSecure tokenizer answers a valid card number with a token.
        json(400, mapOf("token" to null, "errorcode" to 1, "message" to "Card number refused"))
    }
}
