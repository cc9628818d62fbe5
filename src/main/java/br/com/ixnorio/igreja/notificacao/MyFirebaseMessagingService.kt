/*
 * Receives push tokens and messages from Firebase Cloud Messaging and turns messages into local
 * notifications. On a new token, it registers the token through IgrejaViewModel and, inside that
 * call's callback, subscribes it to the "all" topic and to each topic whose Prefs opt-in flag is
 * on. Each subscription callback sets a matching Prefs flag. On a message, its data keys pick the
 * activity the notification opens, gated by the same Prefs flags, and showNotification posts it on
 * one channel that createNotificationChannel creates on demand.
 */
package br.com.ixnorio.igreja.notificacao

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.eventos.EventoActivity
import br.com.ixnorio.igreja.igreja.IgrejaViewModel
import br.com.ixnorio.igreja.main.MainScrollActivity
import br.com.ixnorio.igreja.noticias.NoticiaActivity
import br.com.ixnorio.igreja.oracoes.OracaoActivity
import br.com.ixnorio.igreja.utils.Prefs

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class MyFirebaseMessagingService : FirebaseMessagingService(), AnkoLogger {

    /**
     * Both fields are overwritten by each onMessageReceived before use; reading them earlier
     * throws because they are lateinit.
     */
    lateinit var mensagem: String
    lateinit var titulo: String
    /**
     * The same ID is used to create the channel and to build each notification, so the two must
     * stay identical.
     */
    private val CHANNEL_ID_NOTIFICATIONS_DEFAULT = "Guara.channel_notification_default"

    override fun onNewToken(token: String) {
        info { "newToken $token" }

        val ctx = this
        val viewModel = IgrejaViewModel(application)

        // The topic subscriptions are started only inside this callback, so they follow the token
        // registration call.
        viewModel.setDeviceTokenPush(token) {
            val pref = Prefs(ctx)

            viewModel.subscribeTopicPush(token,"all"){
                pref.primePushTopicoAll = true
            }

            if(pref.notificacaoNoticias){
                viewModel.subscribeTopicPush(token,"noticias"){
                    pref.primePushTopicoNoticias = true
                }
            }

            // The live-service preference maps to the "cultos" topic and sets
            // primePushTopicoVideos.
            if(pref.notificacaoAoVivo){
                viewModel.subscribeTopicPush(token,"cultos"){
                    pref.primePushTopicoVideos = true
                }
            }

            if(pref.notificacaoEventos){
                viewModel.subscribeTopicPush(token,"eventos"){
                    pref.primePushTopicoEventos = true
                }
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        info { "messageReceived $remoteMessage" }

        val ctx = this
        val pref = Prefs(ctx)

        // A missing title falls back to the app name, and a missing body gives empty text.
        titulo = remoteMessage.notification?.title ?: getString(R.string.app_name)
        mensagem = remoteMessage.notification?.body ?: ""

        info { "remote message data ${remoteMessage.data} / titulo = $titulo / msg = $mensagem" }

        // The four key checks are independent. A payload with both id_event and id_noticia posts
        // two notifications, and because all use ID 0, the second replaces the first.
        if (remoteMessage.data != null && remoteMessage.data.isNotEmpty()) {
            if (remoteMessage.data.containsKey("id_culto") && pref.notificacaoAoVivo) {
                val intent = Intent(ctx, MainScrollActivity::class.java)
                if (remoteMessage.data.containsKey("messageId"))
                    intent.putExtra("messageId", remoteMessage.data["messageId"])
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                showNotification(mensagem, titulo, intent)
            }

            if (remoteMessage.data.containsKey("id_event") && pref.notificacaoEventos) {
                // A non-numeric value makes toInt throw. The parsed ID goes to pref.onCLickID, not
                // into the intent; only messageId travels as an extra.
                var id_event = remoteMessage.data["id_event"]?.toInt()

                id_event?.let {
                    pref.onCLickID = it
                }
                Log.d("id_event", "" + id_event)

                val intent = Intent(ctx, EventoActivity::class.java)
                if (remoteMessage.data.containsKey("messageId"))
                    intent.putExtra("messageId", remoteMessage.data["messageId"])
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                showNotification(mensagem, titulo, intent)
            }

            if (remoteMessage.data.containsKey("id_noticia") && pref.notificacaoNoticias) {
                var id = remoteMessage.data["id_noticia"]?.toInt()

                id?.let {
                    pref.onCLickID = it
                }
                Log.d("id", "" + id)
                val intent = Intent(ctx, NoticiaActivity::class.java)
                if (remoteMessage.data.containsKey("messageId"))
                    intent.putExtra("messageId", remoteMessage.data["messageId"])
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                showNotification(mensagem, titulo, intent)
            }

            // Unlike the other three cases, prayer notifications have no preference check.
            if (remoteMessage.data.containsKey("id_oracao")) {
                var id = remoteMessage.data["id_oracao"]?.toInt()

                id?.let {
                    pref.onCLickID = it
                }
                Log.d("id", "" + id)
                val intent = Intent(ctx, OracaoActivity::class.java)
                if (remoteMessage.data.containsKey("messageId"))
                    intent.putExtra("messageId", remoteMessage.data["messageId"])
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                showNotification(mensagem, titulo, intent)
            }

        } else {
            // A message without data opens the main screen with no messageId extra.
            val intent = Intent(ctx, MainScrollActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            showNotification(mensagem, titulo, intent)
        }
    }

    private fun showNotification(message: String, title: String, intent: Intent) {

        createNotificationChannel()

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_UPDATE_CURRENT means intents for the same activity match
        // regardless of extras. The newest extras replace those of any earlier pending intent, so
        // an older notification for that activity opens with the latest messageId.
        val pending = PendingIntent.getActivity(
            this, 0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        val mBuilder = NotificationCompat.Builder(this, CHANNEL_ID_NOTIFICATIONS_DEFAULT)
            .setSmallIcon(R.drawable.ic_notificacao)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentIntent(pending)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A fixed ID means each new notification replaces the previous one, so at most one from
        // this service is shown at a time.
        val notificationID = 0
        notificationManager.notify(notificationID, mBuilder.build())
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26 onward. Creating a channel that already exists with this
        // ID does not duplicate it, so calling this before every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val nome = getString(R.string.notificacao_canal_titulo)
            val descricao = getString(R.string.notificacao_canal_descricao)

            val importancia = NotificationManager.IMPORTANCE_DEFAULT

            val channel = NotificationChannel(CHANNEL_ID_NOTIFICATIONS_DEFAULT, nome, importancia)
            channel.description = descricao

            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }
}
