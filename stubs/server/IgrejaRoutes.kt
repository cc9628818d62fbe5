/*
 * Stub server routes for the church: info, menu, verses, modules, payment methods,
 * notifications, locations, token refresh, and the push server (under push/).
 */
package stubserver

import com.google.gson.JsonObject

fun StubServer.igrejaRoutes() {
    route("GET", "/api/v1/igreja/{igreja}") { req ->
        find("igrejas", req.int("igreja"))?.let { ok(it) } ?: notFound()
    }
    route("GET", "/api/v1/igreja-app-menu") { req ->
        val igreja = req.query["igreja"]?.toInt()
        val itens = all("menu").filter { it.int("igreja") == igreja && it.get("flagAtivo").asBoolean }
            .sortedBy { it.int("ordem") }
        ok(mapOf("igrejaAppMenu" to itens))
    }
    route("GET", "/api/v1/versiculo/{igreja}") { req ->
        ok(all("versiculos").filter { it.int("igreja") == req.int("igreja") })
    }
    route("GET", "/api/v1/igreja/{igreja}/modulo") { req ->
        if (user(req) == null) unauthorized()
        else ok(mapOf("modulos" to all("modulos").filter { it.int("igreja") == req.int("igreja") }))
    }
    route("GET", "/api/v1/igreja/{igreja}/metodo-pagamento") { req ->
        ok(mapOf("metodosPagamento" to all("metodosPagamento").filter { it.int("igreja") == req.int("igreja") }))
    }
    route("GET", "/api/v1/igreja/{igreja}/notificacao") { req ->
        val usuario = user(req) ?: return@route unauthorized()
        // The user's notifications: those sent to everyone and those sent to the user's own topic.
        val topicos = setOf("all", "noticias", "cultos", "eventos", usuario.str("email"))
        ok(mapOf("notificacoes" to all("notificacoes")
            .filter { it.int("igreja") == req.int("igreja") && it.str("topico") in topicos }))
    }
    route("POST", "/api/v1/igreja/{igreja}/service/igrejas") { req ->
        if (user(req) == null) unauthorized()
        else ok(mapOf("locais" to all("locais")))
    }
    route("POST", "/api/v1/security/token/refresh") { req ->
        val userId = refreshTokens.remove(req.json().str("refreshToken"))
            ?: return@route json(401, mapOf("status" to false, "code" to 401, "message" to "Token inválido"))
        val (token, refresh) = issueTokens(userId)
        ok(mapOf("token" to token, "refreshToken" to refresh))
    }

    // The push server: installations, device tokens, topic subscriptions and opened messages.
    fun pushReply(req: Request, action: () -> Unit): Reply {
        if (req.header("Authorization")?.startsWith("key=") != true) {
            return json(401, mapOf("token" to null, "message" to "Chave inválida", "status" to false))
        }
        action()
        return ok(mapOf("token" to null, "message" to null, "status" to true))
    }
    fun device(req: Request) = req.json().apply { remove("active") }
    route("POST", "/push/api/register") { req ->
        pushReply(req) { upsert("pushInstalacoes", device(req)) }
    }
    route("POST", "/push/api/device") { req ->
        pushReply(req) { upsert("pushDispositivos", device(req)) }
    }
    route("POST", "/push/api/topic") { req ->
        pushReply(req) {
            val pedido = req.json()
            val chave = pedido.str("token") + " " + pedido.str("topic")
            collection("pushTopicos").remove(all("pushTopicos").firstOrNull { it.str("chave") == chave })
            if (pedido.get("active").asBoolean) {
                collection("pushTopicos").add(JsonObject().apply {
                    addProperty("chave", chave)
                    addProperty("token", pedido.str("token"))
                    addProperty("topic", pedido.str("topic"))
                })
            }
        }
    }
    route("PUT", "/push/api/message/{messageId}") { req ->
        pushReply(req) {
            collection("pushAbertas").add(JsonObject().apply { addProperty("messageId", req.params["messageId"]) })
        }
    }
}

/** Adds the device unless one with the same token is there already. */
private fun StubServer.upsert(name: String, device: JsonObject) {
    if (all(name).none { it.str("token") == device.str("token") }) collection(name).add(device)
}

/** The topics a push token is subscribed to. */
fun StubServer.topicos(token: String): List<String> =
    all("pushTopicos").filter { it.str("token") == token }.mapNotNull { it.str("topic") }
