/*
 * Turns an alarm broadcast carrying idPlano and dia extras into a reminder notification. onReceive
 * reads the extras, then loads the plan from IgrejaDatabase on a background thread and builds the
 * reminder text from the day and the plan's horario. It switches back to the UI thread to call
 * showNotification. showNotification first makes sure the channel exists, then posts a
 * notification that opens PlanoOracaoActivity.
 */
package br.com.ixnorio.igreja.plano

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.database.IgrejaDatabase
import br.com.ixnorio.igreja.utils.mapIntToDia
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.runOnUiThread

class AlarmPlanoReceiver : BroadcastReceiver(), AnkoLogger {

    /**
     * The same id is used to create the channel and to build each notification, so the two must
     * stay equal.
     */
    private val CHANNEL_ID_PLANOS = "Guara.channelplanosdeoracao"

    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            // With no idPlano extra the lookup uses id 0. If the extra is present but not an Int,
            // getIntExtra returns -1.
            val planoId = when {
                intent?.hasExtra("idPlano") == true -> intent.getIntExtra("idPlano", -1);
                else -> 0
            }

            // dia falls back to -1 in both cases and is passed unchanged to mapIntToDia.
            val dia = when {
                intent?.hasExtra("dia") == true -> intent.getIntExtra("dia", -1)
                else -> -1
            }

            doAsync {
                val planoOracao = IgrejaDatabase.getDatabase(context).planosDao().getPlano(planoId)
                info { "receiver plano $planoOracao / id $planoId / dia $dia" }
                // A missing plan leaves horario null; otherwise "07:30" becomes "07h30".
                val horario = planoOracao?.horario?.replace(":","h")
                val texto = context.getString(R.string.plano_lembrete, dia.mapIntToDia(context), horario)

                context.runOnUiThread {
                    showNotification(context, texto)
                }
            }
        }
    }

    fun showNotification(context: Context, text: String) {
        createNotificationChannel(context)

        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID_PLANOS)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.ic_notificacao)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.plano_notificacao_titulo))

        val notificationText : CharSequence = text
        notificationBuilder.setContentText(notificationText)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notificationText))

        val resultIntent = Intent(context, PlanoOracaoActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder reuse one PendingIntent.
        val resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        notificationBuilder.setContentIntent(resultPendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed notification id 0 makes each new reminder replace the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build())
    }

    private fun createNotificationChannel(context: Context) {
        // Notification channels exist only from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.canal_notificacao_plano_titulo)
            val descriptionText = context.getString(R.string.canal_notificacao_plano_descricao)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // This runs before every notify; creating a channel whose id already exists does not
            // duplicate it.
            val channel = NotificationChannel(CHANNEL_ID_PLANOS, name, importance).apply {
                description = descriptionText
            }

            val notificationManager: NotificationManager? =
                    context.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }

    }
}
