/*
 * Loads podcast episodes with the stored bearer token and always answers a list, never null.
 * Either the church's own feed or an Anchor feed is asked for, depending on idAnchor. The token is
 * read from Prefs once, when the repository is built.
 */
package br.com.ixnorio.igreja.podcast

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.utils.Prefs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Episodes of the church's podcast, or of the Anchor feed named by idAnchor. A failure gives an
 * empty list.
 */
class PodcastRepository(val context: Context) {

    private val apiService: API = API.create()
    private val prefs = Prefs(context)
    private val token = "Bearer ${prefs.token}"

    fun getPodcast(idAnchor: String?, callback: (List<Podcast>) -> Unit) {
        // Null and "" both choose the church's own feed.
        val call = if (idAnchor.isNullOrEmpty()) apiService.getPodcast(token) else apiService.getPodcastAnchor(token, idAnchor)
        call.enqueue(object : Callback<List<Podcast>> {
            override fun onFailure(call: Call<List<Podcast>>, t: Throwable) {
                t.printStackTrace()
                // A failure answers an empty list, the same as a feed with no episodes.
                callback(listOf())
            }

            override fun onResponse(call: Call<List<Podcast>>, response: Response<List<Podcast>>) {
                // A non-2xx status has no body, so it also becomes an empty list.
                callback(response.body() ?: listOf())
            }
        })
    }
}
