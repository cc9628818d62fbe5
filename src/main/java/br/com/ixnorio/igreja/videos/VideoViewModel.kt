/*
 * Passes video lookups from the screens to VideoRepository. getVideos filters the repository's
 * list, and getVideoVimeoUrl forwards its arguments and callback unchanged.
 */
package br.com.ixnorio.igreja.videos

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class VideoViewModel(application: Application) : AndroidViewModel(application), AnkoLogger {
    val app = application

    var repository = VideoRepository(app)

    public fun getVideos(callback: (List<Video>?) -> Unit) {
        repository.getVideos {
            info { "get Videos view model $it" }
            // Drops entries without a videoId. A null result stays null, so callers can tell a
            // failed load from an empty list.
            callback(it?.filter { v -> v.videoId != null })
        }
    }

    public fun getVideoVimeoUrl(idVideo: String, callback: (String?) -> Unit) {
        repository.getVideoVimeoUrl(idVideo, callback)
    }
}
