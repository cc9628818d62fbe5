/* Stub server routes for cells: cells, participants, join requests, studies, meeting records, visitors (see StubServer.kt). */
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun StubServer.celulaRoutes() {
    fun erro(status: Int, message: String) = json(status, mapOf("status" to false, "code" to status, "message" to message))
    fun arr(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }
    fun pessoa(id: Int?) = id?.let { find("usuarios", it) }?.let { publicUser(it) }
    fun participacoes(celula: Int) = all("celulaParticipantes").filter { it.int("celula") == celula && it.get("flagAtivo").asBoolean }
    fun participante(p: JsonObject) = JsonObject().apply { addProperty("id", p.int("id")); add("usuario", pessoa(p.int("usuario"))) }
    fun membro(c: JsonObject, usuario: Int?) = usuario != null &&
        (c.int("lider") == usuario || c.int("coLider") == usuario || participacoes(c.int("id")!!).any { it.int("usuario") == usuario })
    fun celulaDaIgreja(req: Request) = find("celulas", req.int("id"))?.takeIf { it.int("igreja") == req.int("igreja") }

    // A cell as the app reads it: leader and co-leader from the users, its active participants.
    fun celula(c: JsonObject) = c.deepCopy().apply {
        add("lider", pessoa(c.int("lider")))
        add("coLider", pessoa(c.int("coLider")))
        add("participantesAtivos", arr(participacoes(c.int("id")!!).map { participante(it) }))
    }

    // A meeting record as the app reads it: state from whether it happened, the study, the host,
    // every member's presence (leader, co-leader, participants) and the visitors.
    fun registro(r: JsonObject): JsonObject {
        val c = find("celulas", r.int("celula")!!)!!
        val marcados = r.get("listaPresenca")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: listOf()
        fun presenca(id: Int?, papel: String, chave: String, quem: JsonObject?) = JsonObject().apply {
            addProperty("id", id)
            addProperty("flagPresente", marcados.any { it.int(chave) == id })
            for (p in listOf("participante", "lider", "coLider")) add(p, if (p == papel) quem else null)
        }
        return r.deepCopy().apply {
            addProperty("estado", when (r.get("flagAconteceu")?.takeIf { !it.isJsonNull }?.asBoolean) {
                true -> "concluida"; false -> "naorealizada"; null -> r.str("estado") ?: "arealizar"
            })
            add("estudo", r.int("estudo")?.let { find("estudos", it) })
            add("anfitriao", pessoa(r.int("anfitriao"))?.let { u ->
                JsonObject().apply { addProperty("id", u.int("id")); add("nome", u.get("nome")); add("sobrenome", u.get("sobrenome")) }
            })
            add("listaPresenca", arr(if (r.get("flagAconteceu")?.takeIf { !it.isJsonNull }?.asBoolean != true) listOf() else
                listOfNotNull(
                    c.int("lider")?.let { presenca(it, "lider", "lider", participante(JsonObject().apply { addProperty("id", it); addProperty("usuario", it) })) },
                    c.int("coLider")?.let { presenca(it, "coLider", "colider", participante(JsonObject().apply { addProperty("id", it); addProperty("usuario", it) })) }
                ) + participacoes(c.int("id")!!).map { presenca(it.int("id"), "participante", "participante", participante(it)) }))
            val visitantes = r.get("visitantes")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: listOf()
            add("listaVisitantes", arr(visitantes.mapIndexed { i, v ->
                JsonObject().apply { addProperty("id", i + 1); add("usuario", pessoa(v.int("usuario"))) }
            }))
            remove("visitantes")
        }
    }

    // The church's cells; with ?usuario= only those the user leads, co-leads or takes part in.
    route("GET", "/api/v1/igreja/{igreja}/celula") { req ->
        val usuario = req.query["usuario"]?.toInt()
        ok(mapOf("celulas" to all("celulas").filter { it.int("igreja") == req.int("igreja") }
            .filter { usuario == null || membro(it, usuario) }.map { celula(it) }))
    }
    route("GET", "/api/v1/igreja/{igreja}/celula/{id}") { req ->
        celulaDaIgreja(req)?.let { ok(mapOf("celula" to celula(it))) } ?: notFound()
    }
    route("GET", "/api/v1/igreja/{igreja}/celula/{id}/participantes") { req ->
        if (user(req) == null) return@route unauthorized()
        val c = celulaDaIgreja(req) ?: return@route notFound()
        ok(mapOf("participantes" to participacoes(c.int("id")!!).map { participante(it) }))
    }

    // Join request: {"celula": id}; refused when the user is already in the cell or already asked.
    route("POST", "/api/v1/igreja/{igreja}/solicitacao-celula/admissao") { req ->
        val usuario = user(req)?.int("id") ?: return@route unauthorized()
        val c = req.json().int("celula")?.let { find("celulas", it) } ?: return@route erro(404, "Célula não encontrada")
        if (membro(c, usuario)) return@route erro(400, "Você já participa desta célula")
        if (all("solicitacoesCelula").any { it.int("celula") == c.int("id") && it.int("usuario") == usuario && it.str("estado") == "PENDENTE" }) {
            return@route erro(400, "Você já pediu para participar desta célula")
        }
        val solicitacao = insert("solicitacoesCelula", JsonObject().apply {
            addProperty("celula", c.int("id")); addProperty("usuario", usuario)
            addProperty("tipo", "CELULA_ADMISSAO"); addProperty("estado", "PENDENTE"); add("motivo", null)
        })
        ok(mapOf("solicitacao" to solicitacao))
    }

    route("GET", "/api/v1/igreja/{igreja}/estudo") { req ->
        if (user(req) == null) return@route unauthorized()
        ok(mapOf("estudos" to all("estudos").filter { it.int("igreja") == req.int("igreja") }))
    }

    // Meeting records of a cell, newest first; reading them needs a login.
    route("GET", "/api/v1/igreja/{igreja}/celula/{id}/reuniao-registro") { req ->
        if (user(req) == null) return@route unauthorized()
        val c = celulaDaIgreja(req) ?: return@route notFound()
        ok(mapOf("reunioes_registro" to all("celulaReunioesRegistro").filter { it.int("celula") == c.int("id") }
            .sortedByDescending { it.str("data") ?: "" }.map { registro(it) }))
    }
    route("GET", "/api/v1/igreja/{igreja}/celula/{id}/reuniao-registro/{registro}") { req ->
        if (user(req) == null) return@route unauthorized()
        val c = celulaDaIgreja(req) ?: return@route notFound()
        find("celulaReunioesRegistro", req.int("registro"))?.takeIf { it.int("celula") == c.int("id") }
            ?.let { ok(mapOf("reuniao" to registro(it))) } ?: notFound()
    }

    // Reporting (POST) and editing (PUT) a meeting: only the cell's leader; the fields sent are
    // what the record holds.
    fun salvar(req: Request, existente: JsonObject?): Reply {
        val usuario = user(req) ?: return unauthorized()
        val c = celulaDaIgreja(req) ?: return notFound()
        if (c.int("lider") != usuario.int("id")) return erro(403, "Só o líder reporta as reuniões")
        val alvo = existente ?: JsonObject()
        for (campo in alvo.keySet().toList()) if (campo != "id") alvo.remove(campo)
        alvo.addProperty("celula", c.int("id"))
        for ((campo, valor) in req.json().entrySet()) alvo.add(campo, valor)
        if (existente == null) insert("celulaReunioesRegistro", alvo)
        return ok(mapOf("reuniao" to registro(alvo)))
    }
    route("POST", "/api/v1/igreja/{igreja}/celula/{id}/reuniao-registro") { req -> salvar(req, null) }
    route("PUT", "/api/v1/igreja/{igreja}/celula/{id}/reuniao-registro/{registro}") { req ->
        val r = find("celulaReunioesRegistro", req.int("registro"))?.takeIf { it.int("celula") == req.int("id") }
            ?: return@route notFound()
        salvar(req, r)
    }
}
