/*
 * Exposes the plans LiveData from PlanosRepository and forwards additions to it unchanged. Removal
 * first cancels, with AlarmManager, one broadcast alarm per day in the plan, and only then asks
 * the repository to delete the row.
 */
package br.com.ixnorio.igreja.plano

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class PlanosViewModel(application: Application) : AndroidViewModel(application), AnkoLogger {

    private val repository = PlanosRepository(application)
    private val app = application

    val planos = repository.planos

    fun addPlano(plano : Plano, callback : (id : Int) -> Unit = {}) {
        repository.addPlano(plano, callback)
    }

    fun removePlano(plano: Plano) {

        with(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager) {
            for(dia in plano.dias) {
                // Example: plan id 3 and day 2 give 302. A null id counts as 0, so the code is
                // just the day. AlarmManager.cancel only matches a PendingIntent with the same
                // request code and an equal intent target.
                val requestCode = dia + (plano.id ?: 0)*100
                info { "cancelar plano . id ${plano.id} / dia $dia / requestCode $requestCode" }
                var intent = Intent(app,AlarmPlanoReceiver::class.java).apply {
                    putExtra("dia",dia)
                    putExtra("idPlano",plano.id)
                }
                // FLAG_UPDATE_CURRENT returns any existing matching PendingIntent or creates one,
                // and cancel then removes alarms registered with it.
                val pending = PendingIntent.getBroadcast(app, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)

                cancel(pending)
            }
        }

        repository.removePlano(plano)
    }

}
