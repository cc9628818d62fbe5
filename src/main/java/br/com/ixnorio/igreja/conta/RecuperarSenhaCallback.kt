package br.com.ixnorio.igreja.conta

import com.google.gson.JsonParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands on the HTTP code of the password-recovery answer (-1 when the call failed) and the
 * server's message, if any.
 */
internal class RecuperarSenhaCallback(private val callback: (flag: Int, message: String?) -> Unit) : Callback<String> {

    override fun onFailure(call: Call<String>, t: Throwable) {
        t.printStackTrace()
        callback(-1, null)
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        val texto = if (response.isSuccessful) response.body() else response.errorBody()?.string()
        val message = try {
            JsonParser.parseString(texto).asJsonObject.get("message")?.asString
        } catch (e: Exception) {
            null
        }
        callback(response.code(), message)
    }
}
