/*
 * Sends prayer-wall requests to the server and hands each answer to a caller's callback. Listing,
 * reading, praying, commenting, creating and deleting send the bearer token read from Prefs when
 * the repository is built. The reasons list, the verse and anonymous creation go without it. Calls
 * answering the generic Response all go through ResponseCallback, so the caller always gets a
 * Response, never null. Create and delete reduce that Response to its status flag.
 */
package br.com.ixnorio.igreja.oracoes

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.Response
import br.com.ixnorio.igreja.api.ResponseMotivosOracao
import br.com.ixnorio.igreja.api.createApiService
import br.com.ixnorio.igreja.main.Versiculo
import br.com.ixnorio.igreja.utils.Prefs

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.AnkoLogger

import retrofit2.Call
import retrofit2.Callback

/**
 * The prayer wall on the server. A failed call answers null, false, or a Response with the HTTP
 * code and status false.
 */
class OracaoRespository(val context: Context) : AnkoLogger {

    /**
     * Built on the first request, not when the repository is created.
     */
    private val apiService: API by lazy { createApiService() }
    private val prefs = Prefs(context)
    /**
     * Fixed at construction; a login after that is not reflected until a new repository is made.
     */
    private val token = "Bearer ${prefs.token}"

    fun getOracoes(callback: (List<Oracao>?) -> Unit) {
        apiService.getOracoes(token).enqueue(object : Callback<List<Oracao>> {
            override fun onFailure(call: Call<List<Oracao>>, t: Throwable) {
                t.printStackTrace()
                // The list callback gets null for a network failure.
                callback(null)
            }

            override fun onResponse(call: Call<List<Oracao>>, response: retrofit2.Response<List<Oracao>>) {
                // Also null for a non-2xx status, because Retrofit gives no body then.
                callback(response.body())
            }
        })
    }

    fun getOracao(oracaoID: Int, callback: (Oracao?) -> Unit) {
        apiService.getOracao(token, oracaoID).enqueue(object : Callback<Oracao> {
            override fun onFailure(call: Call<Oracao>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<Oracao>, response: retrofit2.Response<Oracao>) {
                callback(response.body())
            }
        })
    }

    /**
     * The endpoint takes the user id before the prayer id, the reverse of this method's
     * parameters.
     */
    fun curtirOracao(oracaoID: Int, usuarioID: Int, callback: (Response) -> Unit) {
        apiService.orar(token, usuarioID, oracaoID).enqueue(ResponseCallback(callback))
    }

    fun descurtirOracao(oracaoID: Int, usuarioID: Int, callback: (Response) -> Unit) {
        // Same argument order as curtirOracao: the user id, then the prayer id.
        apiService.naoOrar(token, usuarioID, oracaoID).enqueue(ResponseCallback(callback))
    }

    fun enviarMensagem(oracaoID: Int, usuarioID: Int, mensagem: String, callback: (Response) -> Unit) {
        apiService.comentarOracao(token, usuarioID, oracaoID, mensagem).enqueue(ResponseCallback(callback))
    }

    /**
     * The photo goes in the multipart part "file"; without one the part is sent empty.
     */
    fun cadastrarOracao(nome: String, mensagem: String, pais: String, estado: String, cidade: String, motivo: String, motivoId: Int, receberVisita: Int, receberLigacao: Int, publicarMural: Int, file: File?, callback: (Boolean) -> Unit) {
        // The part is always labelled image/jpeg, whatever the file holds.
        val part = if (file != null) {
            MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))
        } else {
            // Keeps a "file" field in the form even when no photo is chosen.
            MultipartBody.Part.createFormData("file", "")
        }
        // The user id falls back to 0 when Prefs holds no user.
        apiService.cadastraOracao(token, prefs.usuario?.id ?: 0, nome, mensagem, pais, estado, cidade, motivo, motivoId,
            receberVisita, receberLigacao, publicarMural, part)
            .enqueue(ResponseCallback { callback(it.status) })
    }

    fun cadastrarOracaoAnonima(nome: String, cidade: String, estado: String, motivo: String, descricao: String, callback: (Boolean) -> Unit) {
        // No token is sent; the description travels under the key "mensagem".
        val request = mapOf(
            "nome" to nome,
            "cidade" to cidade,
            "estado" to estado,
            "motivo" to motivo,
            "mensagem" to descricao,
            "idIgreja" to "10"
        )
        // false on a failure or an answer without a body, because ResponseCallback builds a
        // Response with status false.
        apiService.cadastraOracaoAnonima(request).enqueue(ResponseCallback { callback(it.status) })
    }

    fun apagarOracao(oracaoID: Int, callback: (Boolean) -> Unit) {
        // The callback gets true only when the server's body says status true.
        apiService.deletarOracao(token, oracaoID).enqueue(ResponseCallback { callback(it.status) })
    }

    fun getMotivosOracao(callback: (List<MotivoOracao>?) -> Unit) {
        // Sent without a token.
        apiService.getMotivosOracao().enqueue(object : Callback<ResponseMotivosOracao> {
            override fun onFailure(call: Call<ResponseMotivosOracao>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ResponseMotivosOracao>, response: retrofit2.Response<ResponseMotivosOracao>) {
                // Null both on failure and when the body or its motivos list is missing.
                callback(response.body()?.motivos)
            }
        })
    }

    /**
     * Answers the text of the first verse of the church, or "" when there is none.
     */
    fun getVersiculo(callback: (String) -> Unit) {
        apiService.getVersiculos().enqueue(object : Callback<List<Versiculo>> {
            override fun onFailure(call: Call<List<Versiculo>>, t: Throwable) {
                t.printStackTrace()
                callback("")
            }

            override fun onResponse(call: Call<List<Versiculo>>, response: retrofit2.Response<List<Versiculo>>) {
                callback(response.body()?.firstOrNull()?.descricao ?: "")
            }
        })
    }

    /**
     * Hands on the server's Response; a failure or an answer without body becomes a Response with
     * the HTTP code (0 without one) and status false.
     */
    private class ResponseCallback(val callback: (Response) -> Unit) : Callback<Response> {
        /**
         * The code 0 marks that no HTTP answer arrived; the exception's message is passed on.
         */
        override fun onFailure(call: Call<Response>, t: Throwable) {
            t.printStackTrace()
            callback(Response(0, false, t.message))
        }

        override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
            // For example, a 404 reaches the caller as Response(404, false, the HTTP reason text).
            callback(response.body() ?: Response(response.code(), false, response.message()))
        }
    }
}
