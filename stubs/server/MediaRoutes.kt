/* Stub server routes for services, live, videos, podcasts, Vimeo's player config (see StubServer.kt). */
package stubserver

import com.google.gson.JsonObject
import java.time.Instant

fun StubServer.mediaRoutes() {
    fun cultos(igreja: Int?) = all("cultos").filter { it.int("igreja") == igreja }
    // A service as the app's Culto reads it (the live fields stay on the server).
    fun culto(c: JsonObject) = c.deepCopy().apply { listOf("igreja", "videoId", "embeddedPlayerUrl", "canalChat", "flagChat").forEach { remove(it) } }
    fun passado(c: JsonObject) = c.str("data")?.let { Instant.parse(it).isBefore(Instant.now()) } ?: false

    route("GET", "/api/v1/culto/nova") { req ->
        ok(mapOf("code" to 200, "status" to true, "cultos" to cultos(req.query["igreja"]?.toInt()).map { culto(it) }))
    }
    route("GET", "/api/v1/culto/nova/aovivo") { req ->
        val lista = cultos(req.query["igreja"]?.toInt())
        // The live service, else the last one held that has a video; the others still to come.
        val aoVivo = lista.firstOrNull { it.get("flagAoVivo").asBoolean }
            ?: lista.filter { passado(it) && it.str("videoId") != null }.maxByOrNull { it.str("data")!! }
        val proximos = lista.filter { it !== aoVivo && (it.get("flagRecorrente").asBoolean || !passado(it)) }
        ok(mapOf("code" to 200, "status" to true, "cultos" to proximos.map { culto(it) },
            "cultoAoVivo" to aoVivo?.let { c ->
                mapOf("live" to c.get("flagAoVivo").asBoolean, "id" to c.str("videoId"), "titulo" to c.str("titulo"),
                    "descricao" to null, "embeddedPlayerUrl" to c.str("embeddedPlayerUrl"),
                    "thumbnailUrl" to c.get("image").obj()?.str("url"), "canalChat" to c.str("canalChat"),
                    "flagChat" to (c.get("flagChat")?.asBoolean ?: false))
            }))
    }
    route("GET", "/api/v1/culto/nova/{idCulto}") { req ->
        find("cultos", req.int("idCulto"))?.takeIf { c -> req.query["igreja"]?.let { c.int("igreja") == it.toInt() } ?: true }
            ?.let { ok(culto(it)) } ?: notFound()
    }

    // The church's videos, newest first, in the YouTube list form the app reads.
    route("GET", "/api/v1/video/{igreja}") { req ->
        val itens = all("videos").filter { it.int("igreja") == req.int("igreja") }
            .sortedByDescending { it.get("snippet").obj()?.str("publishedAt") }
            .map { mapOf("snippet" to it.get("snippet"), "contentDetails" to it.get("contentDetails")) }
        ok(mapOf("nextPageToken" to null, "items" to itens))
    }

    route("GET", "/api/v1/podcast") { req ->
        ok(all("podcasts").filter { it.int("igreja") == req.query["igreja"]?.toInt() && it.str("anchor") == null }
            .sortedByDescending { it.str("date") })
    }
    route("GET", "/api/v1/podcast/anchor/{codigoAnchor}") { req ->
        ok(all("podcasts").filter { it.int("igreja") == req.query["igreja"]?.toInt() && it.str("anchor") == req.params["codigoAnchor"] }
            .sortedByDescending { it.str("date") })
    }

    // Vimeo's player config of a video: its HLS stream on each CDN.
    route("GET", "/vimeo/video/{idVideo}/config") { req ->
        all("vimeoConfigs").firstOrNull { it.str("video") == req.params["idVideo"] }
            ?.let { ok(mapOf("request" to it.get("request"))) } ?: notFound()
    }
}
