/*
 * Covers the services list and the live screens: weekday grouping from today, the invite text, the
 * live service with its upcoming list, the player's tabs and chat, sharing, and a Twitch embed.
 * Tests seed or change the server's cultos and igrejas records before opening a screen through
 * abrirMenu, then read back the adapters' cultos lists. Date tests switch the default time zone
 * and restore it in finally, and hoje is taken once when the class is built.
 */
package br.com.ixnorio.igreja.cultos

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.holderAt
import br.com.ixnorio.igreja.logIn
import br.com.ixnorio.igreja.startedBy
import br.com.ixnorio.igreja.utils.WebViewFragment
import br.com.ixnorio.igreja.utils.WebViewFragmentChat
import br.com.ixnorio.igreja.utils.mapIntToDia
import br.com.ixnorio.igreja.videos.TwitchFullscreenActivity
import br.com.ixnorio.igreja.videos.YoutubeFullscreenActivity
import br.com.ixnorio.igreja.waitFor
import com.google.android.youtube.player.YouTubePlayer
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.activity_ao_vivo.*
import kotlinx.android.synthetic.main.activity_cultos.*
import kotlinx.android.synthetic.main.activity_culto_ao_vivo.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class CultosTest {

    /**
     * Calendar numbers Sunday 1 to Saturday 7; minus 1 gives 0 for Sunday up to 6, the weekday
     * numbers the services use.
     */
    private val hoje = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1

    /** Weekdays (0 = Sunday) in the order the screens list them: from today on. */
    private fun aPartirDeHoje(vararg dias: Int) = dias.sortedBy { (it - hoje + 7) % 7 }

    /** The sections of the services screen: weekday title to its services. */
    private fun secoes(tela: CultosActivity) = (0 until tela.layoutCultos.childCount).map { tela.layoutCultos.getChildAt(it) }
        .chunked(2).map { (titulo, lista) ->
            titulo.findViewById<TextView>(R.id.diaSemana).text.toString() to ((lista as RecyclerView).adapter as CultosAdapter).cultos
        }

    @Test
    fun weeklyServicesAreGroupedFromTodayAndInvite() {
        freshApp()
        val tela = abrirMenu("MENU_CULTO", CultosActivity::class.java)
        waitFor { tela.layoutCultos.childCount > 0 }
        // secoes pairs the children of layoutCultos two by two, a weekday title and then the
        // RecyclerView of its services.
        val secoes = secoes(tela)
        // Sundays (recurring, and the service dated Sunday 13th), Tuesdays, Wednesdays (recurring,
        // and Christmas 2025), Saturday (the conference).
        val dias = aPartirDeHoje(0, 2, 3, 6)
        assertEquals(dias.map { it.mapIntToDia(tela) }, secoes.map { it.first })
        assertEquals(listOf("Culto de Natal 2025", "Culto de Celebração"), secoes[dias.indexOf(3)].second.map { it.titulo })

        // Children alternate title and list, so section i's list is child 2i+1; its row 1 is Culto
        // de Celebração.
        val quarta = tela.layoutCultos.getChildAt(2 * dias.indexOf(3) + 1) as RecyclerView
        holderAt(quarta, 1).itemView.findViewById<View>(R.id.btnConvidar).performClick()
        val convite = shadowOf(tela).nextStartedActivity
        // The invite goes out as ACTION_SEND text with title, weekday, hour, the church's address
        // and its name.
        assertEquals(Intent.ACTION_SEND, convite.action)
        assertEquals("Venha para o Culto de Celebração, Quarta-feira às 20:00!\nEndereço: QE 38, Guará II, Brasília - DF\nIgreja Guará",
            convite.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun recurringServicesGoUnderEachWeekdaySortedByHour() {
        val server = freshApp()
        // Each record is inserted into church 10's services before the screen opens.
        fun novo(json: String) = server.insert("cultos", JsonParser.parseString(json).asJsonObject)
        novo("""{"igreja":10,"titulo":"Vigília","flagAoVivo":false,"flagRecorrente":true,"recorrencias":[{"diaSemana":$hoje,"hora":"22:00"}]}""")
        novo("""{"igreja":10,"titulo":"Madrugada","flagAoVivo":false,"flagRecorrente":true,"recorrencias":[{"diaSemana":$hoje,"hora":"05:00"},{"diaSemana":${(hoje + 1) % 7},"hora":"05:00"}]}""")
        // Recurring without recurrences nor date: filed under Sunday.
        novo("""{"igreja":10,"titulo":"Sem dia","flagAoVivo":false,"flagRecorrente":true,"recorrencias":[]}""")
        val tela = abrirMenu("MENU_CULTO", CultosActivity::class.java)
        waitFor { tela.layoutCultos.childCount > 0 }
        val secoes = secoes(tela).toMap()
        // Only entries shown for today's recurrence are kept; the seeded Celebração and Oração
        // services are dropped below since they may or may not fall on today.
        val deHoje = secoes.getValue(hoje.mapIntToDia(tela)).filter { it.recorrenciaShow?.diaSemana == hoje }
        assertEquals(hoje.mapIntToDia(tela), secoes.keys.first())
        // Within a day the order is by hour: Madrugada at 05:00 before Vigília at 22:00.
        assertEquals(listOf("Madrugada", "Vigília"), deHoje.filter { it.titulo != "Culto de Celebração" && it.titulo != "Culto de Oração" }.map { it.titulo })
        // A service with two recurrences appears under both weekdays, each entry carrying its own
        // recurrence.
        assertEquals("05:00", secoes.getValue(((hoje + 1) % 7).mapIntToDia(tela)).first { it.titulo == "Madrugada" }.recorrenciaShow!!.hora)
        assertTrue(secoes.getValue(0.mapIntToDia(tela)).any { it.titulo == "Sem dia" })
    }

    @Test
    fun aDatedServiceGoesUnderTheWeekdayOfTheHourItShows() {
        val server = freshApp()
        // Monday 28/12/2026 at 01:00 UTC: still Sunday evening in São Paulo.
        server.insert("cultos", JsonParser.parseString("""{"igreja":10,"titulo":"Madrugada","data":"2026-12-28T01:00:00Z","flagAoVivo":false,"flagRecorrente":false}""").asJsonObject)
        val zona = TimeZone.getDefault()
        // The zone is set after the insert and before the screen opens, and restored even if the
        // wait fails.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
        try {
            val tela = abrirMenu("MENU_CULTO", CultosActivity::class.java)
            waitFor { tela.layoutCultos.childCount > 0 }
            // The assertion expects the Monday section, 1, the weekday of the stored 01:00
            // reading.
            assertTrue(secoes(tela).toMap().getValue(1.mapIntToDia(tela)).any { it.titulo == "Madrugada" })
        } finally {
            TimeZone.setDefault(zona)
        }
    }

    @Test
    fun liveShowsTheLiveServiceAndTheUpcomingOnes() {
        val server = freshApp()
        server.find("cultos", 4)!!.addProperty("data", "2030-03-16T00:30:00Z")
        val zona = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
        // The row is read inside the try, while São Paulo is still the default zone.
        val tela = try {
            abrirMenu("MENU_AOVIVO", AoVivoActivity::class.java).also { tela ->
                waitFor { tela.mainLayout.visibility == View.VISIBLE }
                // On a device away from UTC, the date and the hour are both the stored ones.
                val conferencia = holderAt(tela.recyclerProximas, 0) as ProximosAoVivoAdapter.ProximosAoVivoViewHolder
                assertEquals("16/03/2030 às 00:30", conferencia.dataHora!!.text.toString())
            }
        } finally {
            TimeZone.setDefault(zona)
        }
        // The live service's title shows under the AO VIVO tag.
        assertEquals("Culto da Família ao vivo", tela.tituloAoVivo.text.toString())
        assertEquals("AO VIVO", tela.tag.text.toString())
        // The dated upcoming service first, then the recurring ones from today on.
        val proximos = (tela.recyclerProximas.adapter as ProximosAoVivoAdapter).cultos
        assertEquals("Conferência de Jovens", proximos.first().titulo)
        // After the dated service, the recurring ones follow in weekday order from today, one per
        // recurrence on Sunday, Tuesday and Wednesday.
        assertEquals(aPartirDeHoje(0, 2, 3), proximos.drop(1).map { it.recorrenciaShow!!.diaSemana })

        tela.imagem.performClick()
        val player = shadowOf(tela).nextStartedActivity
        assertEquals(CultoAoVivoActivity::class.java.name, player.component?.className)
        // Tapping the picture starts the player with the service's YouTube id as an extra.
        assertEquals("liveFAM0001", player.getStringExtra("idYoutube"))
        tela.findViewById<View>(R.id.btnCompartilhar).performClick()
        assertEquals("https://GUARA.live-portal.example/live", shadowOf(tela).nextStartedActivity.textoCompartilhado())
    }

    @Test
    fun withoutALiveServiceTheLastOneShowsAndAFailedLoadCloses() {
        val server = freshApp()
        // With no service live, the same service shows under the last-transmission tag.
        server.find("cultos", 3)!!.addProperty("flagAoVivo", false)
        val tela = abrirMenu("MENU_AOVIVO", AoVivoActivity::class.java)
        waitFor { tela.mainLayout.visibility == View.VISIBLE }
        assertEquals("ÚLTIMA TRANSMISSÃO", tela.tag.text.toString())
        assertEquals("Culto da Família ao vivo", tela.tituloAoVivo.text.toString())

        // With the server stopped, a failed load closes a fresh live screen; finally starts the
        // server again on its old port.
        server.stop()
        try {
            val semDados = Robolectric.buildActivity(AoVivoActivity::class.java).setup().get()
            waitFor { semDados.isFinishing }
        } finally {
            server.start(server.port)
        }
    }

    /** The live service's player, opened from the menu's live screen by a tap on the service's picture. */
    private fun cultoAoVivo(): ActivityController<CultoAoVivoActivity> {
        val aoVivo = abrirMenu("MENU_AOVIVO", AoVivoActivity::class.java)
        waitFor { aoVivo.mainLayout.visibility == View.VISIBLE }
        aoVivo.imagem.performClick()
        // Building from the intent the live screen started carries over its extras, such as the
        // YouTube id.
        return Robolectric.buildActivity(CultoAoVivoActivity::class.java, startedBy(aoVivo)).setup()
    }

    @Test
    fun livePlayerPlaysTheYoutubeIdWithChatDonationsAndBibleTabs() {
        freshApp()
        val controle = cultoAoVivo()
        val tela = controle.get()
        // YouTubePlayer.lastVideoId records the id last loaded; it is reset to null further down
        // so the fullscreen assert proves a new load.
        assertEquals("liveFAM0001", YouTubePlayer.lastVideoId)
        // Three tabs, with an icon on the third.
        assertEquals(listOf("Chat", "Doações", "Bíblia"), (0 until tela.tab.tabCount).map { tela.tab.getTabAt(it)!!.text.toString() })
        assertNotNull(tela.tab.getTabAt(2)!!.icon)

        // Logged out, the chat asks for a name, which joins the chat's address.
        waitFor { tela.supportFragmentManager.fragments.any { it is WebViewFragmentChat && it.view != null } }
        val chat = tela.supportFragmentManager.fragments.filterIsInstance<WebViewFragmentChat>().first()
        chat.view!!.findViewById<View>(R.id.btn_chat_web).performClick()
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        dialogo.findViewById<EditText>(R.id.nome_ao_vivo_chat).setText("Ana Maria")
        dialogo.findViewById<View>(R.id.btn_chat_nome).performClick()
        // The name goes into the chat address URL-encoded, the space as %20.
        assertEquals("https://GUARA.inpeaceapp.com/embed/chat?channel=guara-familia&username=Ana%20Maria",
            shadowOf(chat.view!!.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl)

        tela.btnFullscreen.performClick()
        val cheia = shadowOf(tela).nextStartedActivity
        // The fullscreen button opens YoutubeFullscreenActivity, which loads the same id when
        // built from that intent.
        assertEquals(YoutubeFullscreenActivity::class.java.name, cheia.component?.className)
        YouTubePlayer.lastVideoId = null
        Robolectric.buildActivity(YoutubeFullscreenActivity::class.java, cheia).setup()
        assertEquals("liveFAM0001", YouTubePlayer.lastVideoId)

        // Sharing needs a login.
        tela.findViewById<View>(R.id.btnCompartilhar).performClick()
        // Without a login, sharing shows a new dialog instead of starting a share.
        assertTrue(ShadowDialog.getLatestDialog() != dialogo && ShadowDialog.getLatestDialog().isShowing)

        // The chat page restored with a recreated screen resumes that screen's video after a name.
        val recriada = controle.recreate().get()
        waitFor { recriada.supportFragmentManager.fragments.any { it is WebViewFragmentChat && it.view != null } }
        // After recreate, the restored chat fragment's callback must be the new pager adapter's,
        // so a name typed there reaches the new screen rather than the destroyed one.
        assertSame((recriada.pager.adapter as AoVivoPagerAdapter).callbackAbriuAlertChat,
            recriada.supportFragmentManager.fragments.filterIsInstance<WebViewFragmentChat>().single().callbackDadosAtualizados)
    }

    @Test
    fun aLoggedInViewerChatsUnderTheirAccountAndSharesTheVideoPage() {
        val server = freshApp()
        val aoVivo = abrirMenu("MENU_AOVIVO", AoVivoActivity::class.java)
        waitFor { aoVivo.mainLayout.visibility == View.VISIBLE }
        // The login comes after the live screen has loaded and before the player opens; logIn
        // returns the token the chat address must carry.
        val token = logIn(server, 1)
        aoVivo.imagem.performClick()
        val tela = Robolectric.buildActivity(CultoAoVivoActivity::class.java, startedBy(aoVivo)).setup().get()
        val chat = (tela.pager.adapter as AoVivoPagerAdapter).getItem(0) as WebViewFragment
        // Logged in, the chat address carries the token and user id 1 instead of a username.
        assertEquals("https://GUARA.inpeaceapp.com/embed/chat?channel=guara-familia&token=$token&user=1", chat.url)
        tela.findViewById<View>(R.id.btnCompartilhar).performClick()
        // Sharing builds the video page from the server's base URL, church 10, the video id and
        // user 1.
        assertEquals("${server.baseUrl}pt/10/compartilhamento/video/liveFAM0001/1",
            shadowOf(tela).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun twitchStreamingPlaysTheEmbedAndItsFullscreen() {
        val server = freshApp()
        // Church 10 switches to Twitch and service 3 gets an embed address; the player frame then
        // holds a WebViewFragment loading it.
        server.find("igrejas", 10)!!.addProperty("servicoStreaming", "twitch")
        server.find("cultos", 3)!!.addProperty("embeddedPlayerUrl", "https://player.twitch.example/?channel=guara")
        val controle = cultoAoVivo()
        val tela = controle.get()
        val embed = tela.supportFragmentManager.findFragmentById(R.id.frameYoutube) as WebViewFragment
        assertEquals("https://player.twitch.example/?channel=guara", embed.url)
        tela.btnFullscreen.performClick()
        val cheia = shadowOf(tela).nextStartedActivity
        assertEquals(TwitchFullscreenActivity::class.java.name, cheia.component?.className)
        // For fullscreen, autoplay=true is appended with & since the address already has a query.
        assertEquals("https://player.twitch.example/?channel=guara&autoplay=true", cheia.getStringExtra("twitchUrl"))
        // Recreated, each screen still holds one player.
        val virada = controle.recreate().get()
        // After recreate each frame holds one fragment, so restoring does not add a second player.
        assertEquals(1, virada.supportFragmentManager.fragments.count { it.id == R.id.frameYoutube })
        val cheiaRecriada = Robolectric.buildActivity(TwitchFullscreenActivity::class.java, cheia).setup().recreate().get()
        assertEquals(1, cheiaRecriada.supportFragmentManager.fragments.count { it.id == R.id.frame_twitch_fullscreen })
    }
}
