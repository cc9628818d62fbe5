/*
 * Drives the event flows against the server from freshApp: lists and detail, ticket choice, names
 * and questions, payment by cash, boleto, PicPay and card, the user's tickets and exclusive
 * content, and the rules on fees, methods, limits and new cards. A click only records the started
 * intent on the activity's shadow. The aberta helper checks that intent's class and builds the
 * next screen from it, so the steps run in the order a user takes them. Tests read and edit the
 * server's records directly to set up cases and check what the app sent. Prefs carries the user,
 * the church info and the clicked event id between screens.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.StartApp.Companion.startToHome
import br.com.ixnorio.igreja.conta.CadastroActivity
import br.com.ixnorio.igreja.conteudoexclusivo.ConteudoExclusivo
import br.com.ixnorio.igreja.conteudoexclusivo.ConteudoExclusivoActivity
import br.com.ixnorio.igreja.conteudoexclusivo.ConteudoExclusivoVideoActivity
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.holderAt
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.logIn
import br.com.ixnorio.igreja.ministerios.MinisterioActivity
import br.com.ixnorio.igreja.startedBy
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.WebViewFragment
import br.com.ixnorio.igreja.utils.prettyPrice
import br.com.ixnorio.igreja.waitFor
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_main_scroll.pagerCultos
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class EventosTest {

    /**
     * Set by entrar or directly by a test. pagamento, ultimoPagamento and the assertions read it,
     * so one of those must run first.
     */
    private lateinit var server: StubServer
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** Maria (user 1) logged in, with the church's info stored as the splash leaves it. */
    private fun entrar(): StubServer {
        // freshApp resets the app and returns the server it talks to. logIn then stores user 1 as
        // the logged-in user.
        server = freshApp()
        logIn(server, 1)
        // The church info is parsed from the server's own record for church 10. Screens reading
        // Prefs therefore see the same data the API serves.
        Prefs(app).infoIgreja = Gson().fromJson(server.find("igrejas", 10), IgrejaInfo::class.java)
        return server
    }

    /** The screen that [de] started last, which must be a [tela], set up. */
    private fun <T : Activity> aberta(de: Activity, tela: Class<T>): T {
        // startedBy reads the intent de started last. A null intent or another screen fails the
        // class-name check before anything is built.
        val intent = startedBy(de)
        assertEquals(tela.name, intent?.component?.className)
        return Robolectric.buildActivity(tela, intent).setup().get()
    }

    private fun item(recycler: RecyclerView, posicao: Int): View = holderAt(recycler, posicao).itemView

    private fun texto(tela: Activity, id: Int) = tela.findViewById<TextView>(id).text.toString()
    /**
     * Runs every task queued on the main looper, for steps the app posts instead of running at
     * once.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun evento(id: Int): EventoActivity {
        // EventoActivity is built without an intent and reads the event id from Prefs. The title
        // filling in is the sign that the event loaded.
        Prefs(app).onCLickID = id
        val tela = Robolectric.buildActivity(EventoActivity::class.java).setup().get()
        waitFor { texto(tela, R.id.titulo).isNotEmpty() }
        return tela
    }

    @Test
    fun eventsListPutsCoursesInTheSecondTabAndOpensTheEvent() {
        server = freshApp()
        val controller = Robolectric.buildActivity(EventosActivity::class.java, Intent().putExtra("titulo", "Eventos")).setup()
        val tela = controller.get()
        val pager = tela.findViewById<ViewPager>(R.id.viewPager)
        // The adapter reaches two pages only after the events load. The second page's view must
        // also exist before pagina(1) reads its recycler.
        waitFor { pager.adapter?.count == 2 }
        fun pagina(i: Int) = (pager.adapter as FragmentStatePagerAdapter).getItem(i).view!!.findViewById<RecyclerView>(R.id.recyclerEventos)
        waitFor { (pager.adapter as FragmentStatePagerAdapter).getItem(1).view != null }
        assertEquals(listOf("Culto online de oração", "Congresso de Jovens 2027", "Retiro de Casais"),
            (pagina(0).adapter as EventosAdapter).eventos.map { it.nome })
        assertEquals(listOf("Curso de Teologia Básica"), (pagina(1).adapter as EventosAdapter).eventos.map { it.nome })
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.tab_layout).visibility)
        // The retreat becomes a course on the server: back on the screen, the pages show the new lists.
        server.find("eventos", 4)!!.addProperty("tipo", "Curso")
        // Pausing and resuming mimics coming back to the screen. The lists reload from the server,
        // so the retreat moves from page 0 to page 1.
        controller.pause().resume()
        // Returns null while a page's view or adapter is missing, so waitFor keeps polling instead
        // of throwing.
        fun nomes(i: Int) = ((pager.adapter as FragmentStatePagerAdapter).getItem(i).view
            ?.findViewById<RecyclerView>(R.id.recyclerEventos)?.adapter as EventosAdapter?)?.eventos?.map { it.nome }
        waitFor { nomes(1) == listOf("Curso de Teologia Básica", "Retiro de Casais") }
        assertEquals(listOf("Culto online de oração", "Congresso de Jovens 2027"), nomes(0))
        // Row 1 of the first page is the congress, whose id 1 the click stores in Prefs before
        // starting the detail.
        item(pagina(0), 1).performClick()
        assertEquals(EventoActivity::class.java.name, shadowOf(tela).nextStartedActivity.component?.className)
        assertEquals(1, Prefs(app).onCLickID)
        // The ministry's screen lists its events too.
        val ministerio = Robolectric.buildActivity(MinisterioActivity::class.java).setup().get()
        item(ministerio.findViewById(R.id.recyclerEventos), 0).performClick()
        assertEquals(EventoActivity::class.java.name, shadowOf(ministerio).nextStartedActivity.component?.className)
        assertEquals(1, Prefs(app).onCLickID)
        // So does the home screen's carousel.
        val home = startToHome()
        waitFor { home.pagerCultos.adapter is EventosMainPagerAdapter }
        assertEquals("Culto online de oração", (home.pagerCultos.adapter as EventosMainPagerAdapter).eventos[0].nome)
        waitFor { home.pagerCultos.childCount > 0 }
        home.pagerCultos.getChildAt(0).performClick()
        assertEquals(EventoActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        // The carousel's first item is the online prayer service. evento(3) opens that same event
        // further down, so its id is 3.
        assertEquals(3, Prefs(app).onCLickID)
    }

    @Test
    fun eventDetailShowsTheUsersTicketsAndLeadsOn() {
        entrar()
        // Event 1 is the paid congress; user 1 holds one ticket for it on the server.
        val tela = evento(1)
        assertEquals("Congresso de Jovens 2027", texto(tela, R.id.titulo))
        assertEquals("12/02/2027 a 14/02/2027", texto(tela, R.id.dataEvento))
        // Maria holds one ticket: she may register again and see it.
        assertEquals(tela.getString(R.string.evento_usuario_ja_inscrito), texto(tela, R.id.btnInscricao))
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.btnVerIngresso).visibility)
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.icPicpay).visibility)
        tela.findViewById<View>(R.id.contentShare).performClick()
        val link = shadowOf(tela).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text holds a link built from the server's base URL, church 10 and event 1.
        assertTrue(link, link.contains("${server.baseUrl}pt/10/compartilhamento/evento/1"))
        tela.findViewById<View>(R.id.btnComoChegar).performClick()
        // The directions button starts an intent whose data carries the event's coordinates.
        assertTrue(shadowOf(tela).nextStartedActivity.dataString!!.contains("loc:-15.8267,-47.9752"))

        tela.findViewById<View>(R.id.btnInscricao).performClick()
        val escolha = shadowOf(tela).nextStartedActivity
        assertEquals(EscolhaIngressosActivity::class.java.name, escolha.component?.className)
        // The choice screen gets the tickets the user already holds in the ingressos extra; here
        // there is one.
        assertEquals(1, (escolha.getSerializableExtra("ingressos") as List<*>).size)
        tela.findViewById<View>(R.id.btnVerIngresso).performClick()
        // The tickets screen starts only after an answer comes back, so the test waits for the
        // intent to appear before building it.
        waitFor { shadowOf(tela).peekNextStartedActivity() != null }
        val ingressos = aberta(tela, IngressosActivity::class.java)
        assertEquals(1, ingressos.findViewById<ViewPager>(R.id.pager).adapter!!.count)

        // An online event without registration opens its address.
        val online = evento(3)
        online.findViewById<View>(R.id.btnInscricao).performClick()
        assertEquals("https://www.youtube.com/watch?v=oracao2027", shadowOf(online).nextStartedActivity.dataString)
        // Logged out, the registration asks for the login.
        Prefs(app).usuario = null
        evento(2).findViewById<View>(R.id.btnInscricao).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun choosingTicketsKeepsToTheLimitsAndAsksForTheTerms() {
        entrar()
        val detalhe = evento(1)
        detalhe.findViewById<View>(R.id.btnInscricao).performClick()
        // Taken from the intent the detail's registration button started, which carries the held
        // tickets.
        val tela = aberta(detalhe, EscolhaIngressosActivity::class.java)
        val lista = tela.findViewById<RecyclerView>(R.id.recyclerIngressos)
        fun botao(posicao: Int, id: Int) = item(lista, posicao).findViewById<ImageView>(id)
        // Inteira: limit 4, one held, so 3 more; Meia: 2 left in stock.
        repeat(3) { botao(0, R.id.btnAdd).performClick() }
        assertTrue(!botao(0, R.id.btnAdd).isEnabled)
        // Row 1 caps at its stock: two taps and its add button is disabled.
        repeat(2) { botao(1, R.id.btnAdd).performClick() }
        assertTrue(!botao(1, R.id.btnAdd).isEnabled)
        // Removing one leaves 3 of row 0 and 1 of row 1.
        botao(1, R.id.btnRemove).performClick()
        // The expected total goes through the same prettyPrice as the screen, so the comparison
        // holds whatever currency format the locale uses.
        assertEquals("3 × 80 + 1 × 40", 280f.prettyPrice(tela), texto(tela, R.id.valorTotal))
        // Rows 2 to 4 hold the types that cannot be bought: sold out, not yet on sale, and
        // expired.
        val status = (2..4).map { item(lista, it).findViewById<TextView>(R.id.tagStatus) }
        assertEquals(tela.getString(R.string.evento_ingressos_esgotado), status[0].text.toString())
        assertEquals(View.GONE, status[1].visibility) // not on sale yet: shows its start date
        assertEquals(tela.getString(R.string.evento_ingressos_expirado), status[2].text.toString())

        // The cash notice and the terms, which must be accepted.
        tela.findViewById<View>(R.id.btnInfoDinheiro).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnEntendi).performClick()
        tela.findViewById<View>(R.id.btnContinuar).performClick()
        val termos = ShadowDialog.getLatestDialog()
        termos.findViewById<View>(R.id.btnContinuar).performClick()
        // The terms box is still unchecked, so continue starts nothing.
        assertEquals(null, shadowOf(tela).nextStartedActivity)
        termos.findViewById<android.widget.CheckBox>(R.id.checkbox).isChecked = true
        termos.findViewById<View>(R.id.btnContinuar).performClick()
        val nomes = shadowOf(tela).nextStartedActivity
        assertEquals(AddUtilizadorActivity::class.java.name, nomes.component?.className)
        // The event handed on carries each type's chosen count: 3 of the first, 1 of the second,
        // none of the rest.
        assertEquals(listOf(3, 1, 0, 0, 0), (nomes.getSerializableExtra("evento") as Evento).tiposIngresso!!.map { it.quantidadeComprar })
    }

    @Test
    fun aFreeRegistrationConfirmsAndListsTheTicket() {
        entrar()
        val detalhe = evento(2)
        detalhe.findViewById<View>(R.id.btnInscricao).performClick()
        val escolha = aberta(detalhe, EscolhaIngressosActivity::class.java)
        // Event 2's ticket is free. Continue opens the name screen directly, with no terms dialog
        // as in the paid flow.
        item(escolha.findViewById(R.id.recyclerIngressos), 0).findViewById<View>(R.id.btnAdd).performClick()
        escolha.findViewById<View>(R.id.btnContinuar).performClick()
        val nomes = aberta(escolha, AddUtilizadorActivity::class.java)
        val nome = item(nomes.findViewById(R.id.recyclerUtilizadores), 0).findViewById<EditText>(R.id.utilizador)
        // The single name row is filled in from the logged-in user before anything is typed.
        assertEquals("Maria", nome.text.toString())
        nome.setText("Maria S. Souza")
        nomes.findViewById<View>(R.id.btnConfirmar).performClick()
        // Confirm sends the registration. The screen finishes with RESULT_OK and starts the
        // confirmation, whose pager holds the one new ticket.
        waitFor { nomes.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(nomes).resultCode)
        val confirmacao = aberta(nomes, EventoConfirmacaoActivity::class.java)
        assertEquals(1, confirmacao.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        // The server stores the edited name, not the prefilled one.
        assertEquals("Maria S. Souza", server.all("inscricoes").last().get("utilizador").asString)

        // My registrations now list both events; each leads to its screens.
        val inscricoes = Robolectric.buildActivity(InscricoesActivity::class.java).setup().get()
        val lista = inscricoes.findViewById<RecyclerView>(R.id.recyclerIngressos)
        // Row 1 is reached first, so both registrations are in the list before the adapter's
        // events are read.
        item(lista, 1)
        assertEquals(listOf(1, 2), (lista.adapter as InscricoesAdapter).eventos.map { it.id })
        item(lista, 1).findViewById<View>(R.id.btnVerEvento).performClick()
        assertEquals(EventoActivity::class.java.name, shadowOf(inscricoes).nextStartedActivity.component?.className)
        // btnVerEvento stores event 2's id in Prefs before starting the detail screen.
        assertEquals(2, Prefs(app).onCLickID)
        item(lista, 1).findViewById<View>(R.id.btnVerIngresso).performClick()
        waitFor { shadowOf(inscricoes).peekNextStartedActivity() != null }
        val ingressos = aberta(inscricoes, IngressosActivity::class.java)
        assertEquals("Curso de Teologia Básica", (ingressos.findViewById<ViewPager>(R.id.pager).adapter as IngressosPagerAdapter).evento.nome)
    }

    @Test
    fun aNameRowReusedForAnotherTicketWritesOnlyThatTicket() {
        entrar()
        var evento: Evento? = null
        // getEvento answers through a callback after a request, hence the wait below.
        EventosRepository(app).getEvento(2) { evento = it }
        waitFor { evento != null }
        // Two tickets of the first type give the name screen two rows.
        evento!!.tiposIngresso!![0].quantidadeComprar = 2
        val tela = Robolectric.buildActivity(AddUtilizadorActivity::class.java, Intent().putExtra("evento", evento)).setup().get()
        val lista = tela.findViewById<RecyclerView>(R.id.recyclerUtilizadores)
        // The list recycles the first row for the second ticket, as when scrolling, and a name is typed there.
        val linha = holderAt(lista, 0) as UtilizadorAdapter.UtilizadorViewHolder
        (lista.adapter as UtilizadorAdapter).bindViewHolder(linha, 1)
        linha.utilizador.setText("João Souza")
        // Ticket 1 keeps its prefilled name, and only ticket 2 takes the typed one.
        assertEquals(listOf("Maria Souza", "João Souza"), tela.ingressosComprar.map { it.utilizador })
    }

    @Test
    fun aPaidRegistrationAsksEachTicketsQuestionsThenOpensThePayment() {
        entrar()
        val detalhe = evento(1)
        detalhe.findViewById<View>(R.id.btnInscricao).performClick()
        val escolha = aberta(detalhe, EscolhaIngressosActivity::class.java)
        // Two tickets of the first type of event 1. Accepting the terms in the dialog then opens
        // the name screen.
        repeat(2) { item(escolha.findViewById(R.id.recyclerIngressos), 0).findViewById<View>(R.id.btnAdd).performClick() }
        escolha.findViewById<View>(R.id.btnContinuar).performClick()
        ShadowDialog.getLatestDialog().apply {
            findViewById<CheckBox>(R.id.checkbox).isChecked = true
            findViewById<View>(R.id.btnContinuar).performClick()
        }
        val nomes = aberta(escolha, AddUtilizadorActivity::class.java)
        val perguntas = nomes.findViewById<ViewGroup>(R.id.layoutPerguntas)
        // Fills the text question, opens the radio question's list and picks item opcao from the
        // alert.
        fun responder(texto: String, opcao: Int) {
            perguntas.getChildAt(0).findViewById<EditText>(R.id.resposta).setText(texto)
            perguntas.getChildAt(1).findViewById<EditText>(R.id.respostaRadio).performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcao)
        }
        // One page per ticket, the questions in their order: text, radio, checkbox.
        assertEquals("1/2", texto(nomes, R.id.numeroIngresso))
        assertEquals("Maria Souza", texto(nomes, R.id.utilizador))
        nomes.findViewById<View>(R.id.btnConfirmar).performClick()
        // With required answers missing, confirm stays on ticket 1.
        assertEquals("required questions unanswered", "1/2", texto(nomes, R.id.numeroIngresso))
        responder("Igreja Guará", 2)
        (perguntas.getChildAt(2).findViewById<ViewGroup>(R.id.layoutCheckboxes).getChildAt(1) as CheckBox).isChecked = true
        nomes.findViewById<View>(R.id.btnConfirmar).performClick()
        assertEquals("2/2", texto(nomes, R.id.numeroIngresso))
        nomes.findViewById<EditText>(R.id.utilizador).setText("João Souza")
        responder("Igreja Central", 0)
        nomes.findViewById<View>(R.id.btnConfirmar).performClick()
        // Confirming the last ticket starts the payment with every ticket's name and answers, in
        // page order.
        val pagamento = shadowOf(nomes).nextStartedActivity
        assertEquals(EventoPagamentoActivity::class.java.name, pagamento.component?.className)
        @Suppress("UNCHECKED_CAST")
        val pedido = pagamento.getSerializableExtra("ingressos") as List<IngressoComprar>
        assertEquals(listOf("Maria Souza", "João Souza"), pedido.map { it.utilizador })
        assertEquals(listOf(listOf("Igreja Guará", "G", "Teatro"), listOf("Igreja Central", "P", "")),
            pedido.map { i -> i.respostas.map { it.resposta } })
    }

    /** The payment screen for [tipos] of [eventoId], as the ticket screens hand it on. */
    private fun pagamento(eventoId: Int, vararg tipos: Int): ActivityController<EventoPagamentoActivity> {
        var evento: Evento? = null
        EventosRepository(app).getEvento(eventoId) { evento = it }
        waitFor { evento != null }
        val ev = evento!!
        // The held count is recounted from the server's registrations of user 1 for this event,
        // the way the ticket screens hand it on.
        ev.qntIngresosComprados = server.all("inscricoes").count { it.get("usuario").asInt == 1 && it.get("evento").asInt == eventoId }
        val ingressos = tipos.map { t ->
            IngressoComprar(ev.tiposIngresso!!.first { it.id == t }, "Maria Souza", ev.camposDinamicos.orEmpty())
                .apply { respostas.forEach { it.resposta = "P" } }
        }
        val intent = Intent(app, EventoPagamentoActivity::class.java).putExtra("evento", ev).putExtra("ingressos", ArrayList(ingressos))
        val controller = Robolectric.buildActivity(EventoPagamentoActivity::class.java, intent).setup()
        val tela = controller.get()
        // Waits until the fee is shown and the card area has settled: hidden, showing a saved
        // card's number, or showing the card type.
        waitFor {
            texto(tela, R.id.taxaTotal).isNotEmpty() && (tela.findViewById<View>(R.id.cardCartao).visibility == View.GONE ||
                texto(tela, R.id.numeroCartao).isNotEmpty() || tela.findViewById<View>(R.id.tipoCartao).visibility == View.VISIBLE)
        }
        // Returns the controller so a test can pause and resume it; most tests just call get.
        return controller
    }

    private fun confirmar(tela: Activity, metodo: Int) {
        // The method card is chosen before confirm, because confirm acts on whichever method is
        // selected.
        tela.findViewById<View>(metodo).performClick()
        tela.findViewById<View>(R.id.btnConfirmar).performClick()
    }

    private fun dialogo(id: Int): View {
        // Dialogs may open only after a server answer, so this polls until the latest one is
        // showing and holds the view.
        waitFor { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(id) != null } == true }
        return ShadowDialog.getLatestDialog().findViewById(id)
    }

    /**
     * Situation and amount of the newest payment record, paired for one-line assertions.
     */
    private fun ultimoPagamento() = server.all("pagamentos").last().let { it.get("situacao").asString to it.get("valor").asDouble }

    @Test
    fun cashAndBoletoAreRecordedAwaitingPayment() {
        entrar()
        val dinheiro = pagamento(1, 1).get()
        confirmar(dinheiro, R.id.cardDinheiro)
        dialogo(R.id.btnEntendi).performClick()
        assertTrue(dinheiro.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(dinheiro).resultCode)
        // Cash for one ticket of 80 adds no fee and stays awaiting payment.
        assertEquals("AGUARDANDO" to 80.0, ultimoPagamento())

        val boleto = pagamento(1, 1).get()
        confirmar(boleto, R.id.cardBoleto)
        // The finish dialog appears only after the payment is recorded, so the id read next
        // belongs to this boleto.
        dialogo(R.id.btnFinalizar)
        val pago = server.all("pagamentos").last().get("id").asInt
        assertEquals("${server.baseUrl}api/v1/pagamento/$pago/boleto", shadowOf(boleto).nextStartedActivity.dataString)
        // Boleto adds its fixed 3.50: 80 + 3.50 = 83.5, recorded as under analysis.
        assertEquals("EM_ANALISE" to 83.5, ultimoPagamento())
        // The held ticket plus the cash and boleto registrations make 3.
        assertEquals(3, server.all("inscricoes").size)
    }

    @Test
    fun picPayOpensTheAppAndPollsTheTicketsOnReturn() {
        entrar()
        val controller = pagamento(1, 2)
        val tela = controller.get()
        confirmar(tela, R.id.cardPicpay)
        waitFor { shadowOf(tela).peekNextStartedActivity() != null }
        val picpay = shadowOf(tela).nextStartedActivity
        // The intent is addressed to the payment app's package and carries a checkout link.
        assertEquals("com.picpay", picpay.`package`)
        assertTrue(picpay.dataString!!.startsWith("https://app.picpay.com/checkout/"))
        assertEquals("AGUARDANDO", ultimoPagamento().first)
        dialogo(R.id.btnFinalizarCartao)
        // Back from PicPay before paying: still waiting.
        controller.pause().resume()
        // Waits for another call to the event's registration endpoint, which the resume triggers.
        waitFor { server.requests.count { it.endsWith("/evento/1/inscricao") } >= 2 }
        assertEquals(null, shadowOf(tela).nextStartedActivity)
        // PicPay confirms the payment; on return the new ticket opens the confirmation.
        server.all("pagamentos").last().addProperty("situacao", "APROVADO")
        controller.pause().resume()
        waitFor { shadowOf(tela).peekNextStartedActivity() != null }
        val confirmacao = aberta(tela, EventoConfirmacaoActivity::class.java)
        assertEquals(2, confirmacao.findViewById<ViewPager>(R.id.pager).adapter!!.count)
    }

    @Test
    fun savedCardAsksTheCvvAndChangeCardPicksAnother() {
        entrar()
        val tela = pagamento(1, 1).get()
        val numero = tela.findViewById<TextView>(R.id.numeroCartao)
        // The saved card loads after a request; its number ends in 1111.
        waitFor { numero.text.endsWith("1111") }
        tela.findViewById<View>(R.id.btnTrocar).performClick()
        val pedido = shadowOf(tela).nextStartedActivity
        // The card list is built from the very intent the payment screen started, so receiveResult
        // below can match that request.
        val cartoes = Robolectric.buildActivity(CartoesActivity::class.java, pedido).setup().get()
        cartoes.findViewById<View>(R.id.btnAddCartao).performClick()
        assertEquals(EventoNovoCartaoActivity::class.java.name, shadowOf(cartoes).nextStartedActivity.component?.className)
        item(cartoes.findViewById(R.id.recyclerCartoes), 1).performClick()
        // Shadows do not pass results between screens, so the card list's result is handed to the
        // payment screen by hand.
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, shadowOf(cartoes).resultIntent)
        assertTrue(numero.text.endsWith("4444"))
        assertEquals("MARIA S SOUZA", texto(tela, R.id.nomeCartao))

        // The gateway stand-in declines: the screen's own "not approved" path.
        tela.findViewById<View>(R.id.btnConfirmar).performClick()
        // A saved card asks only for its CVV, in a dialog.
        dialogo(R.id.cvv).let { (it as EditText).setText("123") }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirmar).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.contains("não aprovado") } == true }
        assertEquals("NAO_APROVADO", ultimoPagamento().first)
        // After the decline the payment screen stays open.
        assertTrue(!tela.isFinishing)
    }

    @Test
    fun missingPersonalDataAsksForThemFirst() {
        entrar()
        // The server's copy of user 1 loses its documents.
        server.find("usuarios", 1)!!.add("documentos", JsonArray())
        val completo = Prefs(app).usuario!!
        // The app knows the CPF is missing: the data form opens before the payment.
        Prefs(app).usuario = completo.copy(documentos = emptyList())
        val tela = pagamento(1, 1).get()
        confirmar(tela, R.id.cardPicpay)
        // Runs the posted fragment transaction so the tag lookup can find the data form.
        idle()
        assertTrue(tela.supportFragmentManager.findFragmentByTag("TAG_ATT_DADOS") != null)
        // Only the server knows: its message, whose OK opens the sign-up data.
        Prefs(app).usuario = completo
        val outra = pagamento(1, 1).get()
        confirmar(outra, R.id.cardPicpay)
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.contains("dados pessoais") } == true }
        // The message's positive button leads to the sign-up screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(CadastroActivity::class.java.name, shadowOf(outra).nextStartedActivity.component?.className)
    }

    /** The user's tickets for event 1, as the detail screen opens them. */
    private fun meusIngressos(): IngressosActivity {
        val detalhe = evento(1)
        detalhe.findViewById<View>(R.id.btnVerIngresso).performClick()
        // The tickets screen starts only after a request answers, hence the wait.
        waitFor { shadowOf(detalhe).peekNextStartedActivity() != null }
        return aberta(detalhe, IngressosActivity::class.java)
    }

    private fun pagina(tela: Activity): View {
        val pager = tela.findViewById<ViewPager>(R.id.pager)
        // The pager adds its page views only after layout, so this waits for the first child.
        waitFor { pager.childCount > 0 }
        return pager.getChildAt(0)
    }

    @Test
    fun ticketsShowTheirQrCodeAndRenameTheHolderOnTheServer() {
        entrar()
        val tela = meusIngressos()
        val pagina = pagina(tela)
        assertEquals("Maria Souza", pagina.findViewById<TextView>(R.id.nomeUtilizador).text.toString())
        assertEquals(View.VISIBLE, pagina.findViewById<View>(R.id.qrCode).visibility)
        tela.findViewById<View>(R.id.btnSalvarEvento).performClick()
        // The save button starts an ACTION_EDIT intent for the event.
        assertEquals(Intent.ACTION_EDIT, shadowOf(tela).nextStartedActivity.action)
        pagina.findViewById<View>(R.id.btnEditarUtilizador).performClick()
        // The rename form is a fragment under this tag, and its view exists only once it has been
        // shown.
        waitFor { tela.supportFragmentManager.findFragmentByTag("TAG_EDITAR_UTILIZADOR")?.view != null }
        val dialogo = (tela.supportFragmentManager.findFragmentByTag("TAG_EDITAR_UTILIZADOR") as EditarUtilizadorFragment).requireView()
        dialogo.findViewById<EditText>(R.id.nome).setText("Ana Souza")
        dialogo.findViewById<View>(R.id.btnConfirmar).performClick()
        waitFor { tela.supportFragmentManager.findFragmentByTag("TAG_EDITAR_UTILIZADOR") == null }
        // Registration 1 on the server holds the new name; the page shows it once the fragment
        // closes.
        assertEquals("Ana Souza", server.find("inscricoes", 1)!!.get("utilizador").asString)
        waitFor { pagina(tela).findViewById<TextView>(R.id.nomeUtilizador).text.toString() == "Ana Souza" }
    }

    @Test
    fun exclusiveContentOpensTheVideoAndTheLive() {
        entrar()
        val ingressos = meusIngressos()
        // A ticket without its nested event offers the content by the event the screen was given.
        @Suppress("UNCHECKED_CAST")
        val semEvento = ArrayList((ingressos.intent.getSerializableExtra("ingressos") as List<Ingresso>).map { it.copy(evento = null) })
        val outra = Robolectric.buildActivity(IngressosActivity::class.java, Intent(ingressos.intent).putExtra("ingressos", semEvento)).setup().get()
        // Even with no nested event, the ticket page shows the content button.
        assertEquals(View.VISIBLE, pagina(outra).findViewById<View>(R.id.btnVerConteudoExclusivo).visibility)
        pagina(ingressos).findViewById<View>(R.id.btnVerConteudoExclusivo).performClick()
        val tela = aberta(ingressos, ConteudoExclusivoActivity::class.java)
        val lista = tela.findViewById<RecyclerView>(R.id.recycler_conteudo_exclusivo)
        item(lista, 0).performClick()
        val video = aberta(tela, ConteudoExclusivoVideoActivity::class.java)
        assertEquals("Palestra de abertura", texto(video, R.id.label_evento_conteudo))
        // The video screen hosts at least one fragment for its player.
        assertTrue(video.supportFragmentManager.fragments.isNotEmpty())
        // Embedded HTML reaches the player as one parameter; the recreated screen keeps one player.
        val html = """<iframe src="https://player.example/v?id=7&autoplay=1"></iframe>"""
        val embutido = (video.intent.getSerializableExtra("conteudoExclusivo") as ConteudoExclusivo).copy(plataformaVideo = "EMBEDDED", codigoHtml = html)
        val controller = Robolectric.buildActivity(ConteudoExclusivoVideoActivity::class.java,
            Intent(video.intent).putExtra("conteudoExclusivo", embutido)).setup()
        fun players() = controller.get().supportFragmentManager.fragments.filter { it is WebViewFragment && it.id == R.id.frameVideo }
        // Uri.parse decodes the query parameter, so getting the same HTML back shows it was passed
        // whole as one parameter and not split at its own & or =.
        assertEquals(html, Uri.parse((players().single() as WebViewFragment).url).getQueryParameter("html"))
        // Recreating restores the saved fragments. One player afterwards means the screen did not
        // add a second one over the restored one.
        controller.recreate()
        assertEquals(1, players().size)
        // lista still belongs to the content screen; row 1 is the live item.
        item(lista, 1).performClick()
        val live = aberta(tela, ConteudoExclusivoVideoActivity::class.java)
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.container_live).visibility)
        assertEquals(live.getString(R.string.conteudo_exclusivo_chat),
            live.findViewById<TabLayout>(R.id.tab_conteudo_exclusivo).getTabAt(0)!!.text)
        live.findViewById<View>(R.id.btnDescricaoLive).performClick()
        assertEquals("Culto de encerramento ao vivo",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.titulo_dialog_live).text.toString())
    }

    // Rules the jobs rest on.

    @Test
    fun feesFollowTheGatewayUnlessTheEventTakesThemOn() {
        entrar()
        val tela = pagamento(1, 1).get()
        fun taxa(metodo: Int): String {
            tela.findViewById<View>(metodo).performClick()
            return tela.findViewById<TextView>(R.id.taxaTotal).let {
                // The fee text ends with a fixed label, which is removed to compare amounts. A
                // hidden fee counts as an empty string.
                if (it.visibility == View.VISIBLE) it.text.toString().removeSuffix(" " + tela.getString(R.string.evento_escolha_taxa)) else ""
            }
        }
        // 80 × 4.99% / (1 − 4.99%) + 0.50 = 4.70; PicPay 80 × 3.99% / 96.01% = 3.32; boleto only its fixed 3.50.
        assertEquals(listOf(4.70f, 3.32f, 3.50f).map { it.prettyPrice(tela) } + "",
            listOf(R.id.cardCartao, R.id.cardPicpay, R.id.cardBoleto, R.id.cardDinheiro).map { taxa(it) })
        // Event 4 with ticket type 7 is one whose fees the event takes on, so no fee is shown even
        // for PicPay.
        val retiro = pagamento(4, 7).get()
        retiro.findViewById<View>(R.id.cardPicpay).performClick()
        assertEquals(View.GONE, retiro.findViewById<View>(R.id.taxaTotal).visibility)
    }

    @Test
    fun onlyTheMethodsTheEventAcceptsAndTheChurchHasAGatewayForShow() {
        entrar()
        fun visiveis(tela: Activity) = listOf(R.id.cardCartao, R.id.cardBoleto, R.id.cardPicpay, R.id.cardDinheiro)
            .map { tela.findViewById<View>(it).visibility == View.VISIBLE }
        // The church has no PicPay gateway here; cash needs none.
        server.remove("metodosPagamento", 3)
        // Event 1 offers card, boleto and cash; PicPay is hidden for lack of a gateway.
        assertEquals(listOf(true, true, false, true), visiveis(pagamento(1, 1).get()))
        // Event 4 shows only cash.
        assertEquals(listOf(false, false, false, true), visiveis(pagamento(4, 7).get()))
    }

    @Test
    fun aCardPaymentEndsApprovedUnderAnalysisOrNotApproved() {
        entrar()
        fun pagarComCartao(situacao: String?): EventoPagamentoActivity {
            // The card operator's answer, set here in the test: the stand-in declines every card.
            server.cardGateway = { situacao ?: "NAO_APROVADO" }
            val tela = pagamento(1, 1).get()
            tela.findViewById<View>(R.id.btnConfirmar).performClick()
            (dialogo(R.id.cvv) as EditText).setText("123")
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirmar).performClick()
            return tela
        }
        val aprovado = pagarComCartao("APROVADO")
        // Approved: the screen finishes and starts one with the single bought ticket.
        waitFor { aprovado.isFinishing }
        assertEquals(1, (shadowOf(aprovado).nextStartedActivity.getSerializableExtra("ingressos") as List<*>).size)
        val analise = pagarComCartao("EM_ANALISE")
        // Under analysis: the dialog's finish button closes the screen and starts no other.
        dialogo(R.id.btnFinalizarCartao).performClick()
        assertTrue(analise.isFinishing)
        assertEquals(null, shadowOf(analise).nextStartedActivity)
        val recusado = pagarComCartao(null)
        // Declined: an alert says so and the screen stays open.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.contains("não aprovado") } == true }
        assertTrue(!recusado.isFinishing)
        // drop(1) skips the record already on the server before these three payments.
        assertEquals(listOf("APROVADO", "EM_ANALISE", "NAO_APROVADO"), server.all("pagamentos").drop(1).map { it.get("situacao").asString })
    }

    @Test
    fun theServerHoldsTheTicketLimitsAndTheRequiredAnswers() {
        entrar()
        val repositorio = EventosRepository(app)
        var evento: Evento? = null
        repositorio.getEvento(1) { evento = it }
        waitFor { evento != null }
        val inteira = evento!!.tiposIngresso!!.first { it.id == 1 }
        // Held 1 of 4 per user: 3 more pass the app's count (min of stock and limit) but 4 do not on the server.
        assertEquals(4, inteira.quantidadePodeComprar)
        fun inscrever(vararg pedido: IngressoComprar): String? {
            var resposta: Pair<List<Ingresso>?, String?>? = null
            // The callback's outcome is turned into a pair, and only the error string is returned:
            // null when the server accepts.
            repositorio.fazerInscricaoEventoPagoDinheiro(1, pedido.toList(), 0f) { ok, erro -> resposta = (if (ok) emptyList<Ingresso>() else null) to erro }
            waitFor { resposta != null }
            return resposta!!.second
        }
        fun ingresso(resposta: String) = IngressoComprar(inteira, "Maria", evento!!.camposDinamicos!!).apply { respostas.forEach { it.resposta = resposta } }
        // Four more would make five with the held one, so the server refuses and names the type.
        assertEquals("Inteira: limite de ingressos excedido", inscrever(*Array(4) { ingresso("P") }))
        // An empty answer to a required question is refused, and the question is named.
        assertEquals("Responda: Igreja de origem", inscrever(ingresso("")))
        // Three more are accepted, reaching the limit of 4, so even one more is then refused.
        assertEquals(null, inscrever(*Array(3) { ingresso("P") }))
        assertEquals("Inteira: limite de ingressos excedido", inscrever(ingresso("P")))
    }

    @Test
    fun aNewCardIsTokenisedByItsGatewayWhoseStandInDeclines() {
        entrar()
        var evento: Evento? = null
        EventosRepository(app).getEvento(4) { evento = it }
        waitFor { evento != null }
        val ingressos = arrayListOf(IngressoComprar(evento!!.tiposIngresso!![0], "Maria Souza", emptyList()))
        // Runs four passes over gateway ids. The last pass repeats the first id after a card
        // method with a key is inserted for church 10.
        for ((vez, gateway) in listOf(2, 1, 3, 2).withIndex()) {
            // Stripe first without a key for the church, which fails the card too; then with one,
            // so that each gateway's tokeniser is reached.
            if (vez == 3) server.insert("metodosPagamento", JsonObject().apply {
                addProperty("igreja", 10); addProperty("codigoMetodoPagamento", "CARTAO"); addProperty("idGatewayPagamento", 2)
                addProperty("chavePublicaGatewayPagamento", "pk_test_igreja")
            })
            val intent = Intent(app, EventoNovoCartaoActivity::class.java).putExtra("evento", evento).putExtra("ingressos", ingressos)
                .putExtra("taxas", 0f).putExtra("idGatewayPagamento", gateway)
            val tela = Robolectric.buildActivity(EventoNovoCartaoActivity::class.java, intent).setup().get()
            tela.findViewById<EditText>(R.id.numeroCartaoNovo).setText("4111111111111111")
            // The number field groups the typed digits in fours.
            assertEquals("4111 1111 1111 1111", texto(tela, R.id.numeroCartaoNovo))
            tela.findViewById<EditText>(R.id.nomeCartaoNovo).setText("MARIA SOUZA")
            tela.findViewById<EditText>(R.id.validadeNovo).setText("0829")
            tela.findViewById<EditText>(R.id.cvvNovo).setText("123")
            tela.findViewById<EditText>(R.id.cep).setText("71070000")
            // Cleared so that the wait below matches only this pass's toast.
            ShadowToast.reset()
            tela.findViewById<View>(R.id.btnFinalizar).performClick()
            // Each pass ends on the failure toast, whichever gateway tokenised the card.
            waitFor { ShadowToast.getTextOfLatestToast() == tela.getString(R.string.evento_cartao_pagamento_fail) }
        }
        // No pass records a payment; the one record is the one already there.
        assertEquals(1, server.all("pagamentos").size)
        // The last pass reached the tokenise endpoint on the server.
        assertTrue(server.requests.contains("POST /cardconnect/cardsecure/api/v1/ccn/tokenize"))
    }
}
