package br.com.ixnorio.igreja.conta

import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Ends a profile update. When a photo was chosen it is sent next through updateUserImage for the
 * stored user; then the stored user is read back from the server, so Prefs holds the new data.
 */
internal class AtualizaUsuarioCallback(
    private val repository: UsuarioRepository,
    private val callback: (Boolean) -> Unit,
    private val imageFile: File?,
    private val usuario: Usuario
) : Callback<br.com.ixnorio.igreja.api.Response> {

    override fun onFailure(call: Call<br.com.ixnorio.igreja.api.Response>, t: Throwable) {
        t.printStackTrace()
        callback(false)
    }

    override fun onResponse(
        call: Call<br.com.ixnorio.igreja.api.Response>,
        response: Response<br.com.ixnorio.igreja.api.Response>
    ) {
        if (!response.isSuccessful) {
            callback(false)
        } else if (imageFile == null) {
            repository.getUser { _, _ -> callback(true) }
        } else {
            val imagePartData = MultipartBody.Part.createFormData("imagem", imageFile.name, RequestBody.create(MediaType.parse("image/*"), imageFile))
            repository.apiService.updateUserImage("Bearer ${repository.prefs.token}", usuario.id, imagePartData)
                .enqueue(object : Callback<br.com.ixnorio.igreja.api.Response> {
                    override fun onFailure(call: Call<br.com.ixnorio.igreja.api.Response>, t: Throwable) {
                        t.printStackTrace()
                        callback(false)
                    }

                    override fun onResponse(
                        call: Call<br.com.ixnorio.igreja.api.Response>,
                        response: Response<br.com.ixnorio.igreja.api.Response>
                    ) {
                        // The data was saved either way; the answer says whether the photo was too.
                        repository.getUser { _, _ -> callback(response.isSuccessful) }
                    }
                })
        }
    }
}
