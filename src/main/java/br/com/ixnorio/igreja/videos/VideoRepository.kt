/*
 * Fetches video data over Retrofit: the app's video list from API, and a Vimeo video's HLS URL
 * from APIVimeo. Both methods enqueue asynchronously and report through a callback, passing null
 * on a network failure or when the expected body is missing.
 */
package br.com.ixnorio.igreja.videos

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.APIVimeo
import br.com.ixnorio.igreja.utils.Prefs

import org.jetbrains.anko.AnkoLogger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoRepository(val context: Context): AnkoLogger {

    /**
     * Built on first use, while apiVimeo and prefs are created together with the repository.
     */
    private val apiService: API by lazy { API.create() }
    private val apiVimeo: APIVimeo = APIVimeo.create()
    private val prefs: Prefs = Prefs(context)
    private val token: String = "Bearer ${prefs.token}"

    fun getVideos(callback: (List<Video>?) -> Unit) {
        apiService.getVideos().enqueue(object : Callback<ResponseVideos> {
            override fun onFailure(call: Call<ResponseVideos>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ResponseVideos>, response: Response<ResponseVideos>) {
                // body() is null for non-success HTTP responses, so those also reach the callback
                // as null.
                callback(response.body()?.items)
            }

        })
    }

    fun getVideoVimeoUrl(idVideo: String, callback: (String?) -> Unit) {
        apiVimeo.getConfigVideo(idVideo).enqueue(object : Callback<ConfigVimeo> {
            override fun onFailure(call: Call<ConfigVimeo>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ConfigVimeo>, response: Response<ConfigVimeo>) {
                // Walks request.files.hls.cdns; a null at any step yields null.
                val cdns = response.body()?.request?.files?.hls?.cdns

                if (cdns?.isNotEmpty() == true) {
                    // Uses the url of the first entry in the map's iteration order.
                    callback(cdns.values.first().url)
                } else {
                    callback(null)
                }
            }

        })
    }

}
