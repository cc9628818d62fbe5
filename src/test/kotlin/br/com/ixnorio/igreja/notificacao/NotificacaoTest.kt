/*
 * Robolectric tests of push notifications: the Firebase messaging service's token and
 * incoming-message handling, the topics it subscribes, the notifications list with its seen state,
 * and the home badge. receive builds a RemoteMessage, hands it to a new service instance and
 * returns the tap intent of the single posted notification, or null when nothing is posted. logIn
 * inserts a user on the stub server and stores its tokens and Usuario in Prefs. Within a test,
 * state carries over through Prefs and the NotificationManager, which receive clears before each
 * message.
 */
package br.com.ixnorio.igreja.notificacao

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.StartApp.Companion.startToHome
import br.com.ixnorio.igreja.conta.ContaActivity
import br.com.ixnorio.igreja.conta.Usuario
import br.com.ixnorio.igreja.cultos.AoVivoActivity
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.igreja.SobreIgrejaActivity
import br.com.ixnorio.igreja.videos.VideoExternoActivity
import br.com.ixnorio.igreja.eventos.EventoActivity
import br.com.ixnorio.igreja.firebaseToken
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.main.MainScrollActivity
import br.com.ixnorio.igreja.noticias.NoticiaActivity
import br.com.ixnorio.igreja.oracoes.OracaoActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.waitFor
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_main_scroll.*
import kotlinx.android.synthetic.main.activity_notificacoes.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.str
import stubserver.topicos

@RunWith(RobolectricTestRunner::class)
class NotificacaoTest {

    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun homeRegistersTheInstallationAndANewTokenSyncsTheTopics() {
        val server = freshApp()
        val home = startToHome()
        // The !! needs the home screen to have stored a device UUID by the time it is returned.
        val uuid = Prefs(home).androidDeviceUUID!!
        // The installation is registered with the device UUID in its token field.
        waitFor { server.all("pushInstalacoes").any { it.str("token") == uuid } }

        // Events are switched off before the new token arrives, so the topic set below lacks
        // "eventos", and with no login there is no email topic either.
        Prefs(context).notificacaoEventos = false
        service().onNewToken("tok-1")
        waitFor { server.topicos("tok-1").toSet() == setOf("all", "noticias", "cultos") }
        assertTrue(server.all("pushDispositivos").any { it.str("token") == "tok-1" })
        // The push server's key and the device's data stay out of the log.
        assertTrue(ShadowLog.getLogsForTag("OkHttp").none { "Authorization" in it.msg || "tok-1" in it.msg })
    }

    @Test
    fun aPushMessagePostsANotificationThatOpensItsScreen() {
        val server = freshApp()
        // Because some keys start with "gcm.n.", receive adds "gcm.n.e" = "1", turning the data
        // into a notification payload with this title and body.
        val intent = receive("gcm.n.title" to "Culto", "gcm.n.body" to "Hoje às 19h", "id_noticia" to "7", "messageId" to "m1")!!
        val posted = notifications().single()
        assertEquals("Guara.channel_notification_default", posted.channelId)
        assertEquals("Culto", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Hoje às 19h", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(NoticiaActivity::class.java.name, intent.component?.className)
        assertEquals("m1", intent.getStringExtra("messageId"))
        // The id_noticia string "7" is stored as the number 7 in onCLickID.
        assertEquals(7, Prefs(context).onCLickID)

        // Opening a screen from a notification reports the message to the push server.
        val opened = receive("id_culto" to "3", "messageId" to "m2")!!
        // The home screen is built from the notification's tap intent; opening it must report
        // messageId "m2" to the push server's "pushAbertas" records.
        Robolectric.buildActivity(MainScrollActivity::class.java, opened).setup()
        waitFor { server.all("pushAbertas").any { it.str("messageId") == "m2" } }
    }

    @Test
    fun theListIsFilledFromTheServerNewestFirstAndATapOpensTheItem() {
        val server = freshApp()
        logIn(server)
        val tela = Robolectric.buildActivity(NotificacoesActivity::class.java).setup()
        val activity = tela.get()
        waitFor { (activity.recyclerNotificacoes.adapter?.itemCount ?: 0) == 3 }
        val adapter = activity.recyclerNotificacoes.adapter as NotificacoesAdapter
        // The server's ids 1, 2 and 3 come back as 3, 2, 1, newest first.
        assertEquals(listOf(3, 2, 1), adapter.notificacoes.map { it.id })

        // The first item is notification 3, yet onCLickID becomes 1, so the stored id is that of
        // the opened entity, not of the notification.
        activity.notificacaoClicked(adapter.notificacoes[0])
        assertEquals(EventoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(1, Prefs(context).onCLickID)
        activity.notificacaoClicked(adapter.notificacoes[1])
        assertEquals(NoticiaActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(2, Prefs(context).onCLickID)
    }

    @Test
    fun theFirstLoadCountsAsSeenALaterOneIsUnseenUntilTheScreenIsLeft() {
        val server = freshApp()
        logIn(server)
        val primeira = Robolectric.buildActivity(NotificacoesActivity::class.java).setup()
        // On the first load every notification already counts as seen.
        waitFor { adapterOf(primeira.get())?.notificacoes?.let { it.size == 3 && it.all { n -> n.visto } } == true }
        primeira.destroy()

        // A new notification for church 10 on topic "all"; with three stored it gets id 4.
        server.insert("notificacoes", JsonObject().apply {
            addProperty("igreja", 10); addProperty("topico", "all"); addProperty("titulo", "Aviso")
        })
        val segunda = Robolectric.buildActivity(NotificacoesActivity::class.java).setup()
        // The second load puts id 4 first and marks it unseen.
        waitFor { adapterOf(segunda.get())?.notificacoes?.firstOrNull()?.let { it.id == 4 && !it.visto } == true }
        // Pausing and stopping leaves the screen; after that the third load finds all four seen.
        segunda.pause().stop()
        segunda.destroy()
        val terceira = Robolectric.buildActivity(NotificacoesActivity::class.java).setup()
        waitFor { adapterOf(terceira.get())?.notificacoes?.let { it.size == 4 && it.all { n -> n.visto } } == true }
    }

    @Test
    fun theUsersSettingsGateEachKindButPrayers() {
        freshApp()
        Prefs(context).notificacaoNoticias = false
        Prefs(context).notificacaoEventos = false
        Prefs(context).notificacaoAoVivo = false
        // Each gated kind posts nothing, so receive returns null.
        assertEquals(null, receive("id_noticia" to "1"))
        assertEquals(null, receive("id_event" to "1"))
        assertEquals(null, receive("id_culto" to "1"))
        // Prayers are not gated by any setting: the prayer screen still opens and id 5 is stored.
        assertEquals(OracaoActivity::class.java.name, receive("id_oracao" to "5")!!.component?.className)
        assertEquals(5, Prefs(context).onCLickID)
    }

    @Test
    fun extrasPrecedenceAndTheDefaults() {
        freshApp()
        // Several ids: each posts under the same notification, so the last kind checked stays.
        val intent = receive("id_event" to "4", "id_noticia" to "6")!!
        assertEquals(NoticiaActivity::class.java.name, intent.component?.className)
        assertEquals(6, Prefs(context).onCLickID)
        assertEquals(1, notifications().size)
        // The event alone opens the event; with no data, the home screen with the app's name.
        assertEquals(EventoActivity::class.java.name, receive("id_event" to "4")!!.component?.className)
        // With no data the tap opens the home screen.
        assertEquals(MainScrollActivity::class.java.name, receive()!!.component?.className)
        // With no gcm.n.title, the title falls back to the app's name.
        assertEquals(context.getString(R.string.app_name),
            notifications().single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun theUsersEmailTopicIsSubscribedAndUnsubscribedAfterLogout() {
        val server = freshApp()
        logIn(server)
        firebaseToken("fcm-1")
        startToHome()
        // Logged in, with events on by default, the topics are the four general ones plus the
        // user's email.
        waitFor { server.topicos("fcm-1").toSet() == setOf("all", "noticias", "cultos", "eventos", "ana@example.com") }

        // The account screen syncs the topics too; its five requests come before the logout's.
        fun topicos() = server.requests.count { it == "POST /push/api/topic" }
        val antes = topicos()
        val conta = Robolectric.buildActivity(ContaActivity::class.java).setup().get()
        // Five topic requests, one for each topic in the five-topic set, before the logout is
        // clicked.
        waitFor { topicos() == antes + 5 }
        conta.findViewById<View>(R.id.btnSair).performClick()
        waitFor { server.topicos("fcm-1").toSet() == setOf("all", "noticias", "cultos", "eventos") }
        // Once the email topic is dropped, the pending email to unsubscribe in Prefs is cleared to
        // an empty string.
        waitFor { Prefs(context).primePushEmailToUnsubscribe == "" }
    }

    @Test
    fun theHomeBadgeShowsWhileANotificationIsUnseen() {
        val server = freshApp()
        logIn(server)
        val home = startToHome()
        // The home's view model holds the same three notifications, all seen, so the badge stays
        // hidden.
        waitFor { home.igrejaViewModel.notificacoes.value?.let { it.size == 3 && it.all { n -> n.visto } } == true }
        assertEquals(View.GONE, home.icNovaNotificacao.visibility)

        server.insert("notificacoes", JsonObject().apply {
            addProperty("igreja", 10); addProperty("topico", "all"); addProperty("titulo", "Aviso")
        })
        // A new home after the insert sees an unseen notification and shows the badge.
        val depois = startToHome()
        waitFor { depois.icNovaNotificacao.visibility == View.VISIBLE }
    }

    @Test
    fun aServiceItemOpensLiveTheChurchPageOrAnErrorOtherItemsTheirMessage() {
        val server = freshApp()
        logIn(server)
        val info = Gson().fromJson(server.find("igrejas", 10), IgrejaInfo::class.java)
        Prefs(context).infoIgreja = info
        val activity = Robolectric.buildActivity(NotificacoesActivity::class.java).setup().get()
        // tap hands over notification 9 on topic "cultos" with the given entity and id, then waits
        // until either an activity starts or a toast is shown.
        fun tap(entidade: String?, id: Int?): Intent? {
            activity.notificacaoClicked(Notificacao(9, null, "cultos", "Culto", "Começou", null, entidade, id))
            var aberta: Intent? = null
            waitFor { aberta = shadowOf(activity).nextStartedActivity; aberta != null || ShadowToast.shownToastCount() > 0 }
            return aberta
        }
        // Service 3 is live and the church streams at its own URL; service 1 is not live.
        assertEquals(VideoExternoActivity::class.java.name, tap("Culto", 3)!!.component?.className)
        assertEquals(SobreIgrejaActivity::class.java.name, tap("culto", 1)!!.component?.className)
        // Without a streaming URL in the church info, the live service opens AoVivoActivity
        // instead of the external video.
        Prefs(context).infoIgreja = info.copy(urlStreaming = null)
        assertEquals(AoVivoActivity::class.java.name, tap("Culto", 3)!!.component?.className)
        // Service 99 opens nothing; a toast with the culto_erro string is shown.
        assertEquals(null, tap("Culto", 99))
        assertEquals(context.getString(R.string.culto_erro), ShadowToast.getTextOfLatestToast())

        // With no entity and no id, the tap shows a dialog with the message body.
        activity.notificacaoClicked(Notificacao(9, null, "all", "Aviso", "Reunião amanhã", null, null, null))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Reunião amanhã", dialog.findViewById<android.widget.TextView>(R.id.text).text.toString())
    }

    /**
     * A new service instance on each call; create runs its onCreate before use.
     */
    private fun service() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    private fun notifications() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /** Delivers a message (keys gcm.n.* make the notification payload); returns the posted tap intent. */
    private fun receive(vararg data: Pair<String, String>): Intent? {
        val manager = context.getSystemService(NotificationManager::class.java)
        // Cancelling everything first lets singleOrNull see only this message's notification.
        manager.cancelAll()
        val builder = RemoteMessage.Builder("x@gcm.googleapis.com").setMessageId("m")
        // The "gcm.n.e" flag is added only when some key starts with "gcm.n.", so plain data
        // messages stay data-only.
        if (data.any { it.first.startsWith("gcm.n.") }) builder.addData("gcm.n.e", "1")
        data.forEach { builder.addData(it.first, it.second) }
        service().onMessageReceived(builder.build())
        // The shadow of the content PendingIntent keeps the intent it wraps, which is returned as
        // the tap intent.
        return notifications().singleOrNull()?.let { shadowOf(it.contentIntent).savedIntent }
    }

    private fun logIn(server: StubServer) {
        val user = server.insert("usuarios", JsonObject().apply {
            addProperty("nome", "Ana"); addProperty("email", "ana@example.com"); addProperty("senha", "x")
            addProperty("tipo", "membro"); addProperty("flagAtivo", true); addProperty("flagAtivarCarteirinha", false)
        })
        val id = user.get("id").asInt
        // issueTokens returns the access token and the refresh token as a pair for the new user's
        // id.
        val (token, refresh) = server.issueTokens(id)
        Prefs(context).token = token
        Prefs(context).refreshToken = refresh
        Prefs(context).usuario = Usuario("Ana", null, "ana@example.com", null, "membro", true, senha = null, id = id)
    }

    /**
     * A nullable cast, so waitFor can poll before the adapter is set.
     */
    private fun adapterOf(activity: NotificacoesActivity) = activity.recyclerNotificacoes.adapter as NotificacoesAdapter?
}
