/*
 * Stand-in for the servers the app talks to and that can't be had here: the church's admin API
 * (api/API.kt), the push server (api/ApiPrimeNotification.kt) and the other REST services the code
 * calls (postal codes, CardConnect, Vimeo's player config, the member-card service), each under its
 * own path prefix on one loopback server. It keeps real state in memory, seeded from the JSON files
 * in stubs/server/data/: logins check passwords and hand out tokens that later calls must carry,
 * what is posted is stored and read back, and lists are computed from that state.
 * Start it with StubServer.start() (tests) or `bash stubs/server/run` (its main()).
 */
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors

class Part(val filename: String?, val bytes: ByteArray) {
    val text get() = String(bytes, Charsets.UTF_8)
}

class Request(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    private val headers: Map<String, String>,
    val body: ByteArray,
    val params: Map<String, String>
) {
    fun header(name: String): String? = headers[name.lowercase()]
    val text get() = String(body, Charsets.UTF_8)
    fun json(): JsonObject = JsonParser.parseString(text).asJsonObject
    fun form(): Map<String, String> = decodeForm(text)

    /** multipart/form-data parts by name. */
    fun multipart(): Map<String, Part> {
        val type = header("Content-Type") ?: return emptyMap()
        val boundary = type.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) return emptyMap()
        val raw = String(body, Charsets.ISO_8859_1)
        val parts = mutableMapOf<String, Part>()
        for (chunk in raw.split("--$boundary")) {
            val headerEnd = chunk.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val head = chunk.substring(0, headerEnd)
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n")
            parts[name] = Part(filename, content.toByteArray(Charsets.ISO_8859_1))
        }
        return parts
    }

    fun int(name: String) = params[name]!!.toInt()
}

class Reply(val status: Int, val body: String, val contentType: String = "application/json; charset=utf-8")

class StubServer(private val dataDir: File = defaultDataDir()) {

    val gson: Gson = GsonBuilder().serializeNulls().create()

    /** The state: named collections of JSON objects, seeded from data/ and changed by the calls. */
    val db = mutableMapOf<String, JsonArray>()

    /** Access tokens and refresh tokens handed out at login, each to a user id. */
    val tokens = mutableMapOf<String, Int>()
    val refreshTokens = mutableMapOf<String, Int>()

    private class Route(val method: String, val pattern: Regex, val names: List<String>, val handler: (Request) -> Reply)
    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null
    // Read by tests while the server's threads add to it: a copy-on-write list never fails a reader.
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    /** The card operator's answer to a card payment: this stand-in declines every one (again at each reset). */
    lateinit var cardGateway: (JsonObject) -> String

    init {
        reset()
        igrejaRoutes()
        // Events first: their /api/v1/usuario/{usuario}/evento would also match the account's /api/v1/usuario/10/{userId}.
        eventosRoutes()
        contaRoutes()
        celulaRoutes()
        mediaRoutes()
        conteudoRoutes()
        oracaoRoutes()
    }

    /** Back to the seeded state: the data files' collections, no tokens, no requests seen. */
    @Synchronized
    fun reset() {
        db.clear()
        tokens.clear()
        refreshTokens.clear()
        requests.clear()
        cardGateway = { "NAO_APROVADO" }
        dataDir.listFiles { f -> f.name.endsWith(".json") }?.sorted()?.forEach { file ->
            val seed = JsonParser.parseString(file.readText()).asJsonObject
            for ((name, value) in seed.entrySet()) {
                db.getOrPut(name) { JsonArray() }.addAll(value.asJsonArray)
            }
        }
    }

    /** Registers a handler; `{name}` in the pattern matches one path segment. */
    fun route(method: String, pattern: String, handler: (Request) -> Reply) {
        val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
        val regex = Regex(normalize(pattern).replace(Regex("\\{\\w+}"), "([^/]+)"))
        routes.add(Route(method, regex, names, handler))
    }

    fun collection(name: String): JsonArray = db.getOrPut(name) { JsonArray() }
    fun all(name: String): List<JsonObject> = collection(name).map { it.asJsonObject }
    fun find(name: String, id: Int): JsonObject? = all(name).firstOrNull { it.get("id")?.asInt == id }
    fun insert(name: String, item: JsonObject): JsonObject {
        item.addProperty("id", (all(name).maxOfOrNull { it.get("id")?.asInt ?: 0 } ?: 0) + 1)
        collection(name).add(item)
        return item
    }
    fun remove(name: String, id: Int): Boolean = collection(name).remove(find(name, id))

    /** The logged-in user of a request, from its `Authorization: Bearer <token>` header. */
    fun user(req: Request): JsonObject? {
        val token = req.header("Authorization")?.removePrefix("Bearer ")?.trim() ?: return null
        return find("usuarios", tokens[token] ?: return null)
    }

    fun issueTokens(userId: Int): Pair<String, String> {
        val token = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        tokens[token] = userId
        refreshTokens[refresh] = userId
        return token to refresh
    }

    fun ok(value: Any?): Reply = Reply(200, if (value is String) value else gson.toJson(value))
    fun json(status: Int, value: Any?): Reply = Reply(status, gson.toJson(value))
    fun unauthorized(): Reply = json(401, mapOf("status" to false, "code" to 401, "message" to "Não autorizado"))
    fun notFound(): Reply = json(404, mapOf("status" to false, "code" to 404, "message" to "Não encontrado"))

    /** The user's public form: what the app's Usuario carries, without the password. */
    fun publicUser(user: JsonObject): JsonObject = user.deepCopy().apply { remove("senha") }

    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.executor = Executors.newFixedThreadPool(4)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        this.port = http.address.port
        return baseUrl
    }

    /** The port of the last start: a stopped server starts again on it. */
    var port = 0
        private set
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = normalize(exchange.requestURI.rawPath)
            val query = decodeForm(exchange.requestURI.rawQuery ?: "")
            val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
            val body = exchange.requestBody.readBytes()
            synchronized(this) {
                requests.add("${exchange.requestMethod} $path")
                val match = routes.asSequence().filter { it.method == exchange.requestMethod }
                    .mapNotNull { r -> r.pattern.matchEntire(path)?.let { r to it } }.firstOrNull()
                if (match == null) {
                    notFound()
                } else {
                    val (route, result) = match
                    val params = route.names.zip(result.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }).toMap()
                    route.handler(Request(exchange.requestMethod, path, query, headers, body, params))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            json(500, mapOf("status" to false, "code" to 500, "message" to e.toString()))
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        fun defaultDataDir() = File(System.getProperty("stub.data") ?: "stubs/server/data")

        private fun normalize(path: String) = "/" + path.trim('/')

        /**
         * Points the app's base-URL settings at a server started on loopback, one path prefix per
         * outside service.
         */
        fun pointAppAt(baseUrl: String) {
            System.setProperty("igreja.siteUrl", baseUrl)
            System.setProperty("igreja.pushUrl", baseUrl + "push/")
            System.setProperty("igreja.vimeoUrl", baseUrl + "vimeo/")
            System.setProperty("igreja.cepUrl", baseUrl + "cep/")
            System.setProperty("igreja.cardConnectUrl", baseUrl + "cardconnect/")
            System.setProperty("igreja.carteirinhaUrl", baseUrl + "carteirinha/")
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer()
            val url = server.start(args.firstOrNull()?.toInt() ?: 8089)
            println("Stub server listening on $url (data: ${defaultDataDir().absolutePath})")
        }
    }
}

fun decodeForm(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
fun JsonObject.int(name: String): Int? = get(name)?.takeIf { !it.isJsonNull }?.asInt
fun JsonElement?.obj(): JsonObject? = this?.takeIf { it.isJsonObject }?.asJsonObject
