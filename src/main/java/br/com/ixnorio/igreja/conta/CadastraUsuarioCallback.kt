package br.com.ixnorio.igreja.conta

import com.google.gson.JsonParser
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Ends a sign-up. The answer carries the new user; when a photo was chosen it is sent next
 * through updateUserImage for that user's id, and only then is the sign-up reported.
 */
internal class CadastraUsuarioCallback(
    private val repository: UsuarioRepository,
    private val callback: (flag: Boolean, message: String?) -> Unit,
    private val imagePartData: MultipartBody.Part?
) : Callback<String> {

    override fun onFailure(call: Call<String>, t: Throwable) {
        t.printStackTrace()
        callback(false, null)
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        if (!response.isSuccessful) {
            // The server's message, when its error answer has one, is shown to the user.
            val message = try {
                JsonParser.parseString(response.errorBody()?.string()).asJsonObject.get("message")?.asString
            } catch (e: Exception) {
                null
            }
            callback(false, message)
            return
        }
        val idUsuario = try {
            JsonParser.parseString(response.body()).asJsonObject.get("id")?.asInt
        } catch (e: Exception) {
            null
        }
        if (imagePartData == null || idUsuario == null) {
            callback(true, null)
        } else {
            repository.apiService.updateUserImage("Bearer ${repository.prefs.token}", idUsuario, imagePartData)
                .enqueue(object : Callback<br.com.ixnorio.igreja.api.Response> {
                    override fun onFailure(call: Call<br.com.ixnorio.igreja.api.Response>, t: Throwable) {
                        t.printStackTrace()
                        callback(true, null)
                    }

                    override fun onResponse(
                        call: Call<br.com.ixnorio.igreja.api.Response>,
                        response: Response<br.com.ixnorio.igreja.api.Response>
                    ) {
                        callback(true, null)
                    }
                })
        }
    }
}
