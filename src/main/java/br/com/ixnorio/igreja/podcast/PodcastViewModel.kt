/*
 * Passes podcast requests straight to a PodcastRepository built from the application context, so
 * the repository lasts as long as the view model.
 */
package br.com.ixnorio.igreja.podcast

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class PodcastViewModel(application: Application) :
    AndroidViewModel(application) {

    var repository: PodcastRepository

    init {
        repository = PodcastRepository(getApplication<Application>())
    }

    fun getPodcasts(idAnchor: String?, callback: (List<Podcast>) -> Unit) {
        repository.getPodcast(idAnchor, callback)
    }

}
