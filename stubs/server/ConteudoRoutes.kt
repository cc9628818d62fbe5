/* Stub server routes for news, devotionals, ministries, social projects (see StubServer.kt). */
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun StubServer.conteudoRoutes() {
    fun ativas(name: String, igreja: Int) = all(name).filter { it.int("igreja") == igreja && it.get("flagAtivo")?.asBoolean != false }

    route("GET", "/api/v1/noticia/{igreja}") { req -> ok(ativas("noticias", req.int("igreja"))) }
    route("GET", "/api/v1/noticia/{igreja}/{id}") { req ->
        ativas("noticias", req.int("igreja")).firstOrNull { it.int("id") == req.int("id") }?.let { ok(it) } ?: notFound()
    }

    // The devotionals, newest first; `data` (yyyy-MM-dd) keeps those of that day.
    route("GET", "/api/v1/igreja/{igreja}/devocional") { req ->
        val lista = all("devocionais").filter { it.int("igreja") == req.int("igreja") }
            .filter { d -> req.query["data"]?.let { d.str("dataCadastro")!!.startsWith(it) } ?: true }
            .sortedByDescending { it.str("dataCadastro") }
        ok(mapOf("devocionais" to lista))
    }
    route("GET", "/api/v1/igreja/{igreja}/devocional/{id}") { req ->
        find("devocionais", req.int("id"))?.takeIf { it.int("igreja") == req.int("igreja") }?.let { ok(it) } ?: notFound()
    }

    // A ministry with its events and social projects, as they stand in their collections.
    fun ministerio(m: JsonObject) = m.deepCopy().apply {
        add("eventos", JsonArray().apply { all("eventos").filter { it.int("ministerio") == m.int("id") }.forEach { add(it) } })
        add("projetosSociais", JsonArray().apply { all("projetosSociais").filter { it.int("ministerio") == m.int("id") }.forEach { add(it) } })
    }
    route("GET", "/api/v1/ministerio/{igreja}") { req ->
        ok(all("ministerios").filter { it.int("igreja") == req.int("igreja") && it.get("active").asBoolean }.map { ministerio(it) })
    }
    route("GET", "/api/v1/ministerio/{igreja}/{id}") { req ->
        find("ministerios", req.int("id"))?.takeIf { it.int("igreja") == req.int("igreja") }?.let { ok(ministerio(it)) } ?: notFound()
    }
    route("GET", "/api/v1/projeto-social/{igreja}/{id}") { req ->
        find("projetosSociais", req.int("id"))?.takeIf { it.int("igreja") == req.int("igreja") }?.let { ok(it) } ?: notFound()
    }
}
