/*
 * Forwards both loads, callbacks unchanged, to a repository built from the Application context
 * rather than from an activity.
 */
package br.com.ixnorio.igreja.devocional

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class DevocionaisViewModel(application: Application): AndroidViewModel(application) {

    private val repository = DevocionaisRepository(application)

    fun getDevocionais(callback: (List<Devocional>?) -> Unit) = repository.getDevocionais(callback)

    fun getDevocional(devocionalID: Int, callback: (Devocional?) -> Unit) = repository.getDevocional(devocionalID, callback)

}
