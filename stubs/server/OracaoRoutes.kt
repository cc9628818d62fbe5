/* Stub server routes for prayers: the wall, who prays, messages, reasons, anonymous requests (see StubServer.kt). */
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun StubServer.oracaoRoutes() {
    fun resposta(status: Boolean, message: String? = null) = ok(mapOf("code" to 200, "status" to status, "message" to message))
    fun nomeDe(u: JsonObject) = listOfNotNull(u.str("nome"), u.str("sobrenome")).joinToString(" ")

    // A prayer as the app reads it: who is praying (active entries) and its messages.
    fun oracao(o: JsonObject) = o.deepCopy().apply {
        val orando = all("oracaoOrando").filter { it.int("idOracao") == o.int("id") && it.get("flagAtivo").asBoolean }
        add("orando", JsonArray().apply { orando.forEach { add(it) } })
        addProperty("totalOrando", orando.size)
        add("mensagens", JsonArray().apply { all("oracaoMensagens").filter { it.int("idOracao") == o.int("id") }.forEach { add(it) } })
    }

    route("GET", "/api/v1/igreja/{igreja}/oracao-motivo") { req ->
        ok(mapOf("motivos" to all("oracaoMotivos").filter { it.int("igreja") == req.int("igreja") }))
    }

    // The wall: the user's own requests and those published on the wall.
    route("GET", "/api/v1/oracao/{igreja}") { req ->
        val usuario = user(req) ?: return@route unauthorized()
        ok(all("oracoes").filter { it.int("igreja") == req.int("igreja") }
            .filter { it.int("idUsuario") == usuario.int("id") || it.int("flagPublicarMural") == 1 }
            .sortedByDescending { it.int("id") }.map { oracao(it) })
    }
    route("GET", "/api/v1/oracao/{igreja}/{id}") { req ->
        val usuario = user(req) ?: return@route unauthorized()
        find("oracoes", req.int("id"))
            ?.takeIf { it.int("igreja") == req.int("igreja") && (it.int("idUsuario") == usuario.int("id") || it.int("flagPublicarMural") == 1) }
            ?.let { ok(oracao(it)) } ?: notFound()
    }

    route("POST", "/api/v1/oracao") { req ->
        val usuario = user(req) ?: return@route unauthorized()
        val q = req.query
        val item = JsonObject().apply {
            addProperty("igreja", q["idIgreja"]?.toInt() ?: 10)
            addProperty("idUsuario", usuario.int("id"))
            for (k in listOf("nome", "mensagem", "pais", "estado", "cidade", "motivo")) addProperty(k, q[k])
            for (k in listOf("idOracaoMotivo", "flagReceberVisita", "flagReceberLigacao", "flagPublicarMural")) addProperty(k, q[k]?.toInt())
            val foto = req.multipart()["file"]
            addProperty("imageName", foto?.filename?.takeIf { it.isNotEmpty() && foto.bytes.isNotEmpty() })
        }
        insert("oracoes", item)
        resposta(true, "Pedido de oração cadastrado")
    }
    route("POST", "/api/v1/oracao/anonima") { req ->
        val body = req.json()
        if (body.str("nome").isNullOrBlank() || body.str("mensagem").isNullOrBlank()) return@route json(400, mapOf("code" to 400, "status" to false, "message" to "Dados incompletos"))
        insert("oracoesAnonimas", body)
        resposta(true, "Pedido de oração enviado")
    }

    // Praying for a request (POST) and stopping (DELETE) share the path.
    route("POST", "/api/v1/oracao/orar") { req ->
        val usuario = user(req) ?: return@route unauthorized()
        val idOracao = req.query["idOracao"]!!.toInt()
        find("oracoes", idOracao) ?: return@route notFound()
        val atual = all("oracaoOrando").firstOrNull { it.int("idOracao") == idOracao && it.int("idUsuario") == usuario.int("id") }
        if (atual != null) atual.addProperty("flagAtivo", true)
        else insert("oracaoOrando", JsonObject().apply {
            addProperty("idOracao", idOracao); addProperty("idUsuario", usuario.int("id"))
            addProperty("dataCadastro", "2026-04-01T10:00:00-0300"); addProperty("flagAtivo", true); addProperty("usuario", nomeDe(usuario))
        })
        resposta(true)
    }
    route("DELETE", "/api/v1/oracao/orar") { req ->
        val usuario = user(req) ?: return@route unauthorized()
        val idOracao = req.query["idOracao"]!!.toInt()
        all("oracaoOrando").filter { it.int("idOracao") == idOracao && it.int("idUsuario") == usuario.int("id") }
            .forEach { it.addProperty("flagAtivo", false) }
        resposta(true)
    }
    route("POST", "/api/v1/oracao/mensagem") { req ->
        val usuario = user(req) ?: return@route unauthorized()
        val idOracao = req.query["idOracao"]!!.toInt()
        find("oracoes", idOracao) ?: return@route notFound()
        insert("oracaoMensagens", JsonObject().apply {
            addProperty("idOracao", idOracao); addProperty("idUsuario", usuario.int("id"))
            addProperty("mensagem", req.query["mensagem"]); addProperty("usuario", nomeDe(usuario))
        })
        resposta(true)
    }
    // Only its author deletes a request.
    route("DELETE", "/api/v1/oracao/{id}") { req ->
        val usuario = user(req) ?: return@route unauthorized()
        val oracao = find("oracoes", req.int("id")) ?: return@route notFound()
        if (oracao.int("idUsuario") != usuario.int("id")) return@route json(403, mapOf("code" to 403, "status" to false, "message" to "Sem permissão"))
        remove("oracoes", req.int("id"))
        resposta(true)
    }
}
