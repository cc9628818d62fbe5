/*
 * Robolectric tests of the cell screens against the stub server: the cell list and search, the
 * detail screen and join requests, the meetings list and the meeting report form. Each test starts
 * from freshApp's seeded server and usually logs user 1 in by writing Prefs. A screen is reached
 * by building the intent that an earlier screen started, through open or startedBy. Screens fill
 * from Retrofit callbacks, so the helpers idle the main looper until views appear, and rows are
 * read through holderAt so they are scrolled in and laid out first. Results are checked in the
 * screens' views and in the server's collections and request log.
 */
package br.com.ixnorio.igreja.celula

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.SearchView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.StartApp.Companion.startToHome
import br.com.ixnorio.igreja.conta.Usuario
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.holderAt
import br.com.ixnorio.igreja.logIn
import br.com.ixnorio.igreja.main.MenuAdapter
import br.com.ixnorio.igreja.startedBy
import br.com.ixnorio.igreja.utils.FlowLayout.FlowLayout
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.waitFor
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_busca_celulas.busca
import kotlinx.android.synthetic.main.activity_celulas.*
import kotlinx.android.synthetic.main.activity_main_scroll.recyclerMenu
import kotlinx.android.synthetic.main.activity_reunioes.btn_reportar_reuniao
import kotlinx.android.synthetic.main.activity_reunioes.recyclerReunioes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import stubserver.int
import stubserver.str

@RunWith(RobolectricTestRunner::class)
class CelulaTest {

    /**
     * A getter, so each read gets the application that Robolectric created for the current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** Logs Maria (user 1, leader of cell 1, participant of cell 2) in without the login screen. */
    private fun login(server: StubServer) = logIn(server, 1)

    /**
     * Takes the next intent that from started and checks its target class, so a wrong navigation
     * fails here with both class names. setup then runs the new screen through create, start,
     * postCreate, resume and visible.
     */
    private fun <T : Activity> open(from: Activity, type: Class<T>): ActivityController<T> {
        val intent = startedBy(from)
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup()
    }

    private fun row(recycler: RecyclerView, pos: Int): View = holderAt(recycler, pos).itemView

    /**
     * Reads every adapter position through row, so rows below the visible area are scrolled in
     * before their titulo is read. An empty adapter gives an empty list, and a missing adapter
     * fails on the !!.
     */
    private fun titles(recycler: RecyclerView) = (0 until recycler.adapter!!.itemCount).map {
        row(recycler, it).findViewById<TextView>(R.id.titulo).text.toString()
    }

    /**
     * ProgressDialog extends AlertDialog, so loading spinners are excluded explicitly. The result
     * is null when there is no dialog, when the latest is a progress dialog or when it is no
     * longer showing.
     */
    private fun shownDialog() = ShadowDialog.getLatestDialog()?.takeIf { it !is ProgressDialog && it.isShowing } as AlertDialog?

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds the detail screen directly with the same two extras the list sends. The test waits
     * for layoutInfo to turn visible before any caller reads the cell's fields.
     */
    private fun detalhe(id: Int, participante: Boolean): DetalheCelulaActivity {
        val intent = Intent(app, DetalheCelulaActivity::class.java).putExtra("idCelula", id).putExtra("participante", participante)
        val tela = Robolectric.buildActivity(DetalheCelulaActivity::class.java, intent).setup().get()
        waitFor { tela.findViewById<View>(R.id.layoutInfo).visibility == View.VISIBLE }
        return tela
    }

    /**
     * Opens cell 1 as a participant, which is the case where the meetings button shows, and
     * returns the controller so a test can pause and resume the meetings screen later.
     */
    private fun reunioes(server: StubServer): ActivityController<ReunioesActivity> {
        login(server)
        val tela = detalhe(1, true)
        tela.findViewById<Button>(R.id.btnReunioes).performClick()
        return open(tela, ReunioesActivity::class.java).also { c -> waitFor { c.get().recyclerReunioes.adapter != null } }
    }

    /**
     * The meetings list's first item decoration is cast to its ItemTouchHelper, and the helper's
     * private mCallback is read by reflection. This lets tests call onSwiped and onChildDraw
     * directly instead of simulating a drag.
     */
    private fun swipeCallback(recycler: RecyclerView) = ItemTouchHelper::class.java.getDeclaredField("mCallback")
        .apply { isAccessible = true }.get(recycler.getItemDecorationAt(0)) as ItemTouchHelper.Callback

    /** Opens the report form from the meetings screen and waits until its four tabs are built. */
    private fun formulario(reunioes: ReunioesActivity, editar: Int? = null): ReportarReuniaoActivity {
        // A new report starts from the button; an edit swipes row editar to the left, and the list
        // answers by starting the form for that record.
        if (editar == null) reunioes.btn_reportar_reuniao.performClick()
        else swipeCallback(reunioes.recyclerReunioes).onSwiped(holderAt(reunioes.recyclerReunioes, editar), ItemTouchHelper.LEFT)
        var intent: Intent? = null
        waitFor { intent = shadowOf(reunioes).nextStartedActivity; intent != null }
        val form = Robolectric.buildActivity(ReportarReuniaoActivity::class.java, intent).setup().get()
        // The form fills its tabs only after its loads answer, so it is returned only once montado
        // holds.
        waitFor { montado(form) }
        return form
    }

    /**
     * The form counts as built only when all three hold: the rating tab's value field exists, the
     * presence list has an adapter and the host field has a click listener.
     */
    private fun montado(form: ReportarReuniaoActivity) = form.findViewById<View>(R.id.avaliacao_valor) != null &&
        form.findViewById<RecyclerView>(R.id.recyclerPresenca)?.adapter != null && form.findViewById<View>(R.id.anfitriao).hasOnClickListeners()

    /**
     * Tapping the field opens a list dialog, and item is the index clicked in it. idle then runs
     * the posted work so the field holds the choice before the next step.
     */
    private fun escolher(campo: View, item: Int) {
        campo.performClick()
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(item)
        idle()
    }

    /**
     * Waiting for isFinishing lets the save request and its answer complete before a test reads
     * the server's records.
     */
    private fun salvar(form: ReportarReuniaoActivity) {
        form.findViewById<Button>(R.id.btn_reportar_reuniao).performClick()
        waitFor { form.isFinishing }
    }

    /**
     * Keeps the collection's order, so last() is the record added most recently.
     */
    private fun registros(server: StubServer) = server.all("celulaReunioesRegistro").filter { it.int("celula") == 1 }

    @Test
    fun cellsListShowsAllCellsOrTheUsersOwn() {
        val server = freshApp()
        val home = startToHome()
        val menu = home.recyclerMenu.adapter as MenuAdapter
        // Calls the menu's click handler with the cell item, as a tap on that row would.
        menu.onClickListener(menu.itens.first { it.codigo == "MENU_CELULA" })
        val todas = open(home, CelulasActivity::class.java).get()
        // Nobody logged in: all the church's cells, kept for the search.
        waitFor { todas.recyclerTodasCelulas.adapter != null }
        assertEquals(listOf("Célula Esperança", "Célula Jovens Guará", "Célula Vida Nova"), titles(todas.recyclerTodasCelulas))
        // Signed out, the whole list is also stored in Prefs, where the search screen reads its
        // cells.
        assertEquals(3, Prefs(app).celulas?.size)
        // Maria's own cells only; a tap opens the detail as a participant.
        login(server)
        // Built without an intent after logging in, so the screen reads the stored login when it
        // is created.
        val minhas = Robolectric.buildActivity(CelulasActivity::class.java).setup().get()
        waitFor { minhas.recyclerCelulasParticipante.adapter != null }
        assertEquals(listOf("Célula Esperança", "Célula Jovens Guará"), titles(minhas.recyclerCelulasParticipante))
        assertEquals(View.GONE, minhas.layoutCelulasTodas.visibility)
        // Position 1 of the user's own list is cell 2. The started intent carries that id and
        // participante true.
        row(minhas.recyclerCelulasParticipante, 1).performClick()
        val detalhe = shadowOf(minhas).nextStartedActivity
        assertEquals(2, detalhe.getIntExtra("idCelula", 0))
        assertTrue(detalhe.getBooleanExtra("participante", false))
    }

    private fun busca(): BuscaCelulasActivity {
        val server = freshApp()
        login(server)
        val lista = Robolectric.buildActivity(CelulasActivity::class.java).setup().get()
        waitFor { lista.recyclerCelulasParticipante.adapter != null }
        lista.cardBusca.performClick()
        return open(lista, BuscaCelulasActivity::class.java).get()
    }

    @Test
    fun searchFromTheListFiltersTheStoredCells() {
        val tela = busca()
        val resultados = tela.findViewById<RecyclerView>(R.id.recyclerResultados)
        // All three stored cells are listed before anything is typed.
        assertEquals(3, resultados.adapter!!.itemCount)
        // With submit false, the list filters as the text changes.
        tela.busca.setQuery("vida", false)
        assertEquals(listOf("Célula Vida Nova"), titles(resultados))
        // A cell the user is not in opens as a non-participant.
        row(resultados, 0).performClick()
        assertEquals(false, shadowOf(tela).nextStartedActivity.getBooleanExtra("participante", true))
    }

    @Test
    fun searchMatchesNameCategoryOrNeighbourhoodIgnoringCase() {
        val tela = busca()
        val resultados = tela.findViewById<RecyclerView>(R.id.recyclerResultados)
        // Each query with the cells it must list. Accents and case must match, since "FAMÍLIAS" is
        // typed in upper case. "guará i" finds two cells, so a partial text matches. "nada" finds
        // none, and the empty query brings back all three.
        val esperado = mapOf("esperança" to listOf("Célula Esperança"), "FAMÍLIAS" to listOf("Célula Vida Nova"),
            "guará i" to listOf("Célula Esperança", "Célula Jovens Guará"), "águas claras" to listOf("Célula Vida Nova"),
            "nada" to listOf(), "" to listOf("Célula Esperança", "Célula Jovens Guará", "Célula Vida Nova"))
        // The query is the assertion's message, so a failure names the query that listed the wrong
        // cells.
        for ((consulta, celulas) in esperado) {
            tela.busca.setQuery(consulta, false)
            assertEquals(consulta, celulas, titles(resultados))
        }
    }

    @Test
    fun detailShowsTheCellItsScheduleAddressLeaderAndDirections() {
        login(freshApp())
        val tela = detalhe(1, true)
        assertEquals("Célula Esperança", tela.findViewById<TextView>(R.id.titulo).text)
        val tags = tela.findViewById<FlowLayout>(R.id.layoutTags)
        // The tags are read in layout order, so their order is checked too.
        assertEquals(listOf("Casais", "Guará II"), (0 until tags.childCount).map { tags.getChildAt(it).findViewById<TextView>(R.id.textTag).text.toString() })
        assertEquals(1, tela.findViewById<RecyclerView>(R.id.recyclerReuniao).adapter!!.itemCount)
        assertEquals("QE 38 Conjunto B, 12, Guará II, Brasília, DF, Brasil", tela.findViewById<TextView>(R.id.endereco).text)
        assertEquals("Maria Souza", tela.findViewById<TextView>(R.id.nomeResponsavel).text)
        // A participant sees no join button but does see the meetings button.
        assertEquals(View.GONE, tela.findViewById<View>(R.id.btnParticipar).visibility)
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.btnReunioes).visibility)
        // Directions open the maps app at the address's coordinates.
        val mapa = Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=loc:-15.8253,-47.9775 (Célula Esperança)"))
            .setPackage("com.google.android.apps.maps")
        // Registering a resolver entry for the expected intent makes it resolve to the maps app
        // under Robolectric.
        shadowOf(app.packageManager).addResolveInfoForIntent(mapa, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.google.android.apps.maps"; name = "Maps" }
        })
        tela.findViewById<Button>(R.id.btnComoChegar).performClick()
        // Only the URI is compared: the address's latitude and longitude after loc:, then the
        // cell's name in parentheses.
        assertEquals(mapa.data, shadowOf(tela).nextStartedActivity.data)
        // Someone outside a cell that hides its address sees only the short form and no directions.
        val fora = detalhe(1, false)
        assertEquals("Guará II, Brasília, Brasil", fora.findViewById<TextView>(R.id.endereco).text)
        assertEquals(View.GONE, fora.findViewById<View>(R.id.btnComoChegar).visibility)
    }

    /**
     * Taps join and confirms in the custom dialog, then waits for the result alert with a message.
     * The alert is dismissed before returning, so a later call does not take this stale alert as
     * its own answer.
     */
    private fun pedirParticipacao(tela: DetalheCelulaActivity): String {
        tela.findViewById<Button>(R.id.btnParticipar).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnConfirmar).performClick()
        waitFor { shownDialog()?.let { shadowOf(it).message != null } == true }
        return shadowOf(shownDialog()!!).message.toString().also { shownDialog()!!.dismiss() }
    }

    @Test
    fun askingToJoinRecordsTheRequest() {
        val server = freshApp()
        login(server)
        // Cell 3, which user 1 is not in, opened as a non-participant.
        assertEquals(app.getString(R.string.celula_participar_success), pedirParticipacao(detalhe(3, false)))
        val pedido = server.all("solicitacoesCelula").single()
        // The stored request holds the cell id, the requesting user's id and the admission type.
        assertEquals(listOf(3, 1, "CELULA_ADMISSAO"), listOf(pedido.int("celula"), pedido.int("usuario"), pedido.str("tipo")))
    }

    @Test
    fun joinSucceedsOnlyOnAnAdmissionReplyAndShowsTheServersReason() {
        val server = freshApp()
        login(server)
        val tela = detalhe(3, false)
        pedirParticipacao(tela)
        // Asking again: the server refuses and its message is shown; nothing more is recorded.
        assertEquals("Você já pediu para participar desta célula", pedirParticipacao(tela))
        // The refused second request left the server's collection at one entry.
        assertEquals(1, server.all("solicitacoesCelula").size)
        // No reply at all: the generic failure shows.
        server.stop()
        // The server is stopped, so the join call gets no answer at all.
        try {
            assertEquals(app.getString(R.string.celula_participar_fail), pedirParticipacao(tela))
        } finally {
            // Restarts on the same port because the app keeps the base URL it read first. finally
            // runs even when the assertion fails, so later tests still reach the server.
            server.start(server.port)
        }
    }

    @Test
    fun meetingsAreColouredByStateAndOpenTheMeetingAndItsStudy() {
        val tela = reunioes(freshApp()).get()
        val recycler = tela.recyclerReunioes
        // Cell 1 has three seeded meetings.
        assertEquals(3, recycler.adapter!!.itemCount)
        val cores = (0..2).map { (row(recycler, it).findViewById<View>(R.id.reportar_reuniao_estado).background as ColorDrawable).color }
        // The three colour resources are resolved to colour ints, since each state strip's
        // background is a ColorDrawable.
        assertEquals(listOf(R.color.colorAmarelo, R.color.colorVermelho, R.color.colorVerde).map { ContextCompat.getColor(tela, it) }, cores)
        // The pending meeting has nothing to open; the held one opens with its study.
        row(recycler, 0).performClick()
        // Position 0 starts nothing, so the shadow's queue is empty.
        assertEquals(null, shadowOf(tela).nextStartedActivity)
        row(recycler, 2).performClick()
        val reuniao = open(tela, ReuniaoActivity::class.java).get()
        // The meeting screen loads its study after opening, so the test waits until the title
        // matches.
        waitFor { reuniao.findViewById<TextView>(R.id.titulo).text == "O amor de Deus" }
        assertEquals(1, reuniao.findViewById<FlowLayout>(R.id.layoutTags).childCount)
        val anexos = reuniao.findViewById<RecyclerView>(R.id.recyclerAnexos)
        row(anexos, 0).performClick()
        // Tapping an attachment starts a view intent for the file's URL.
        assertEquals("https://arquivos.app.example/roteiro.pdf", shadowOf(reuniao).nextStartedActivity.dataString)
        // A swipe draws the edit strip in the primary colour and opens the record for editing.
        val callback = swipeCallback(recycler)
        // dX of -90 is a leftward swipe still in progress. It is drawn on a blank Canvas, so
        // drawing the edit strip must not throw.
        callback.onChildDraw(Canvas(), recycler, holderAt(recycler, 2), -90f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true)
        callback.onSwiped(holderAt(recycler, 2), ItemTouchHelper.LEFT)
        var editar: Intent? = null
        waitFor { editar = shadowOf(tela).nextStartedActivity; editar != null }
        // The edit intent carries the record as a Serializable; row 2 is record id 1.
        assertEquals(1, (editar!!.getSerializableExtra("reportarReuniao") as ReuniaoCelula).id)
    }

    @Test
    fun reportingAMeetingPostsItAndItIsListedThenEditingPutsIt() {
        val server = freshApp()
        val controller = reunioes(server)
        val form = formulario(controller.get())
        // The date and times are set as text, bypassing their pickers.
        form.findViewById<TextView>(R.id.dataReuniao).text = "26/03/2026"
        form.findViewById<TextView>(R.id.horaInicioReuniao).text = "20:00"
        form.findViewById<TextView>(R.id.horaFimReuniao).text = "21:30"
        // Study at index 1 and host at index 0 of their choice dialogs; the saved record shows
        // them as study 2 and host user 1.
        escolher(form.findViewById(R.id.campoAssuntoEstudo), 1)
        escolher(form.findViewById(R.id.anfitriao), 0)
        form.findViewById<TextView>(R.id.local).text = "Casa da Maria"
        val presenca = form.findViewById<RecyclerView>(R.id.recyclerPresenca)
        // Ticks the first member's presence box.
        row(presenca, 0).findViewById<CheckBox>(R.id.esteve_presente).performClick()
        // A visitor found by name.
        form.findViewById<SearchView>(R.id.searchVisitantes).setQuery("Lucas", false)
        val visitantes = form.findViewById<RecyclerView>(R.id.recyclerVisitanteAdicionados)
        // The search answers later, so the test waits for exactly one match with the typed name.
        waitFor { visitantes.adapter?.itemCount == 1 && row(visitantes, 0).findViewById<TextView>(R.id.txtNome).text == "Lucas" }
        // Tapping the row's add area moves the visitor into the report.
        row(visitantes, 0).findViewById<View>(R.id.container_adicionar_visitante).performClick()
        form.findViewById<RadioButton>(R.id.nota9).performClick()
        form.findViewById<RadioButton>(R.id.houve_oferta_sim).performClick()
        // The offer is typed with a point; the record checked below holds "30,50", with a comma.
        form.findViewById<TextView>(R.id.avaliacao_valor).text = "30.50"
        salvar(form)
        val novo = registros(server).last()
        // Four records for cell 1 (three seeded plus this one), held, study 2, host 1, the place
        // typed, rating 9 and an offer.
        assertEquals(listOf(4, true, 2, 1, "Casa da Maria", 9, true, "30,50"), listOf(registros(server).size, novo.get("flagAconteceu").asBoolean,
            novo.int("estudo"), novo.int("anfitriao"), novo.str("local"), novo.int("notaAvaliacao"), novo.get("flagHouveOferta").asBoolean, novo.str("oferta")))
        // The visitor's user id is sent, here 104.
        assertEquals(104, novo.getAsJsonArray("visitantes")[0].asJsonObject.int("usuario"))
        // Only the ticked member is sent, as one entry whose lider is user 1.
        assertEquals(listOf(1), novo.getAsJsonArray("listaPresenca").map { it.asJsonObject.int("lider") })
        // Back on the meetings screen the new record is listed, and a swipe edits it with PUT.
        controller.pause().resume()
        val recycler = controller.get().recyclerReunioes
        // The resumed screen loads again, and the list waits for the fourth record.
        waitFor { recycler.adapter?.itemCount == 4 }
        // Lays out row 0 under the four-item adapter before it is swiped.
        row(recycler, 0)
        // The new record is at position 0, so the list puts the newest first.
        val edicao = formulario(controller.get(), 0)
        assertEquals("Casa da Maria", edicao.findViewById<TextView>(R.id.local).text.toString())
        edicao.findViewById<TextView>(R.id.local).text = "Casa do João"
        salvar(edicao)
        val editado = server.find("celulaReunioesRegistro", novo.int("id")!!)!!
        // The count stays at four, so the edit changed the record in place, and the study and
        // rating came back unchanged from the loaded record.
        assertEquals(listOf(4, "Casa do João", 2, 9), listOf(registros(server).size, editado.str("local"), editado.int("estudo"), editado.int("notaAvaliacao")))
        // The PUT path names church 10, cell 1 and the new record's id.
        assertTrue(server.requests.contains("PUT /api/v1/igreja/10/celula/1/reuniao-registro/${novo.int("id")}"))
    }

    @Test
    fun aNewVisitorIsRegisteredFromTheReportAndAdded() {
        val server = freshApp()
        val form = formulario(reunioes(server).get())
        // Opens the new-visitor dialog, fills its name, e-mail and phone, and submits it.
        fun registrar(email: String) {
            form.findViewById<Button>(R.id.bttadd).performClick()
            val dialogo = ShadowDialog.getLatestDialog()
            dialogo.findViewById<TextView>(R.id.editTextNome).text = "Paula"
            dialogo.findViewById<TextView>(R.id.editTextEmail).text = email
            dialogo.findViewById<TextView>(R.id.editTextTelefone).text = "11988887777"
            dialogo.findViewById<Button>(R.id.botaoRegistrar).performClick()
        }
        // An e-mail already registered is refused, and nobody is added in the visitor's place.
        registrar("joao@exemplo.com")
        // Waits until the first attempt's progress dialog has closed, so the second registration
        // starts only after the refusal has arrived.
        waitFor { (ShadowDialog.getLatestDialog() as? ProgressDialog)?.isShowing == false }
        registrar("paula@exemplo.com")
        val visitantes = form.findViewById<RecyclerView>(R.id.recyclerVisitanteAdicionados)
        // Exactly one visitor is listed: the refused attempt added nobody.
        waitFor { visitantes.adapter?.itemCount == 1 }
        assertEquals("Paula", row(visitantes, 0).findViewById<TextView>(R.id.txtNome).text)
        // The new user is stored on the server with type "Visitante".
        assertEquals("Visitante", server.all("usuarios").single { it.str("email") == "paula@exemplo.com" }.str("tipo"))
    }

    @Test
    fun aMeetingThatDidNotHappenSendsOnlyDateAndReasonAndANewReportStartsClean() {
        val server = freshApp()
        val controller = reunioes(server)
        // The first report is held with study index 0, host index 1 and rating 7; the second must
        // not inherit these.
        val primeiro = formulario(controller.get())
        primeiro.findViewById<TextView>(R.id.horaInicioReuniao).text = "20:00"
        primeiro.findViewById<TextView>(R.id.horaFimReuniao).text = "21:00"
        escolher(primeiro.findViewById(R.id.campoAssuntoEstudo), 0)
        escolher(primeiro.findViewById(R.id.anfitriao), 1)
        primeiro.findViewById<RadioButton>(R.id.nota7).performClick()
        salvar(primeiro)
        // The next report, held on a free theme: none of the last report's host, study or rating.
        val segundo = formulario(controller.get())
        segundo.findViewById<TextView>(R.id.horaInicioReuniao).text = "20:00"
        segundo.findViewById<TextView>(R.id.horaFimReuniao).text = "21:00"
        segundo.findViewById<RadioButton>(R.id.reuniao_tema_livre).performClick()
        segundo.findViewById<TextView>(R.id.campoAssuntoTemaLivre).text = "Testemunhos"
        salvar(segundo)
        val livre = registros(server).last()
        // The free-theme record has no study, host or rating, so each of the three reads null.
        assertEquals(listOf(null, null, null), listOf(livre.int("estudo"), livre.int("anfitriao"), livre.int("notaAvaliacao")))
        // Not held: only the date, the flag and the reason are sent, whatever else was typed.
        val terceiro = formulario(controller.get())
        terceiro.findViewById<TextView>(R.id.horaInicioReuniao).text = "20:00"
        // A start time is typed before "not held" is picked; it must not reach the server.
        terceiro.findViewById<RadioButton>(R.id.houve_reuniao_nao).performClick()
        val abas = terceiro.findViewById<TabLayout>(R.id.tab_layout_reportar_reuniao)
        // Picking "not held" keeps all four tabs, with their titles in this order.
        assertEquals(listOf(R.string.celula_reportar_reuniao_informacoes, R.string.celula_reportar_reuniao_presenca, R.string.celula_reportar_reuniao_visitantes,
            R.string.celula_reportar_reuniao_avaliacoes).map { app.getString(it) }, (0 until abas.tabCount).map { abas.getTabAt(it)!!.text.toString() })
        terceiro.findViewById<TextView>(R.id.reportar_reuniao_motivo).text = "Feriado"
        salvar(terceiro)
        val naoHouve = registros(server).last()
        // The record's keys are exactly these five; the typed start time is not among them.
        assertEquals(setOf("id", "celula", "data", "flagAconteceu", "motivo"), naoHouve.keySet())
        assertEquals(listOf(false, "Feriado"), listOf(naoHouve.get("flagAconteceu").asBoolean, naoHouve.str("motivo")))
    }

    @Test
    fun theReportFormWaitsForItsPagesSurvivesRotationAndCanBeLeftWhileLoading() {
        val server = freshApp()
        val reunioes = reunioes(server).get()
        reunioes.btn_reportar_reuniao.performClick()
        val intent = startedBy(reunioes)
        // A tap before the study list has arrived finds no pages yet and does nothing.
        val controller = Robolectric.buildActivity(ReportarReuniaoActivity::class.java, intent).create()
        // Only create has run, so the study list has not arrived, and this tap finds no pages and
        // saves nothing.
        controller.get().findViewById<Button>(R.id.btn_reportar_reuniao).performClick()
        // The rest of the lifecycle then runs, and the form builds as usual.
        controller.start().postCreate(null).resume().visible()
        waitFor { montado(controller.get()) }
        // Rotated, the form is built again and still reports.
        controller.recreate()
        // recreate replaces the activity instance, so the form is read from the controller again
        // afterwards.
        val form = controller.get()
        waitFor { montado(form) }
        form.findViewById<RadioButton>(R.id.houve_reuniao_nao).performClick()
        form.findViewById<TextView>(R.id.reportar_reuniao_motivo).text = "Chuva"
        salvar(form)
        // The report saved after the rotation carries the reason typed into the rebuilt form.
        assertEquals("Chuva", registros(server).last().str("motivo"))
        // Left before the members arrive: their late answer finds no screen and is dropped.
        val estudos = server.requests.count { it.endsWith("/estudo") }
        // A second form for the same intent, created but not yet started.
        val outro = Robolectric.buildActivity(ReportarReuniaoActivity::class.java, intent).create()
        // Its study list is answered; the pages' calls for the members then wait on the server.
        val fim = System.currentTimeMillis() + 10_000
        // Polls the server's request log without running the looper, for up to ten seconds, until
        // this form's study request arrives.
        while (server.requests.count { it.endsWith("/estudo") } == estudos && System.currentTimeMillis() < fim) Thread.sleep(10)
        // The server answers nothing while the test holds it.
        val presenca = synchronized(server) {
            // The rest of the lifecycle runs while the server is held, so only the page views
            // appear and the member loads stay unanswered.
            outro.start().postCreate(null).resume().visible()
            waitFor { outro.get().findViewById<View>(R.id.anfitriao) != null && outro.get().findViewById<View>(R.id.recyclerPresenca) != null }
            // The presence list is kept and the screen is destroyed while the server is still
            // held, so every member answer arrives after the destroy.
            outro.get().findViewById<RecyclerView>(R.id.recyclerPresenca).also { outro.pause().stop().destroy() }
        }
        // Waits for the late answers to come in after the lock is released.
        waitFor { presenca.layoutManager != null }
        // Idles the looper several times with short sleeps so the answers reach the destroyed
        // screen; the test passes if nothing throws.
        repeat(10) { Thread.sleep(20); idle() }
    }

    @Test
    fun aReboundPresenceRowShowsOnlyItsOwnRoleAndPresence() {
        // The one participant object goes into exactly one role slot: "p", "l" or "c" picks the
        // first, second or third slot of ReuniaoPresenca.
        fun presenca(id: Int, papel: String, presente: Boolean) = Participantes(id, UsuarioParticipante(id, null, "P$id", null, true, null, null)).let {
            ReuniaoCelula.ReuniaoPresenca(id, presente, it.takeIf { papel == "p" }, it.takeIf { papel == "l" }, it.takeIf { papel == "c" })
        }
        val lista = listOf(presenca(1, "l", true), presenca(2, "c", false), presenca(3, "p", false))
        val adapter = PresencaAdapter(app, lista) { }
        // A single holder is bound to different rows, as a scrolling list reuses its holders.
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        val estado = { listOf(holder.txtLider.visibility, holder.txtCoLider.visibility, holder.check.isChecked) }
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        // Bound to row 1, a role "c" member not present: the leader label is hidden, the co-leader
        // label shows and the box is clear.
        assertEquals(listOf(View.GONE, View.VISIBLE, false), estado())
        adapter.onBindViewHolder(holder, 0)
        // Rebound to row 0, a present leader: the labels swap, and the box is ticked again.
        assertEquals(listOf(View.VISIBLE, View.GONE, true), estado())
        // Reusing the holder leaves each member's presence as it was.
        assertEquals(listOf(true, false, false), lista.map { it.flagPresente })
    }

    @Test
    fun searchingUsersLeavesOutTheAddedOnesAndKeepsAUserAddedDuringASearch() {
        // Builds a user with the given id and name, an e-mail made from the name and the type
        // "Visitante".
        fun usuario(id: Int, nome: String) = Usuario(nome, null, "$nome@exemplo.com", null, "Visitante", true, null, null, null, id)
        // Users 1 to 3 are to be added, and user 2 is passed as already added.
        val paraAdicionar = UsuarioAdapter(app, mutableListOf(usuario(1, "Ana"), usuario(2, "Bruno"), usuario(3, "Beatriz")), false, mutableListOf(2)) { _, _ -> }
        // Filtering "b" leaves only user 3, since user 2 is excluded; clearing the filter leaves
        // two of the three.
        val contagens = listOf("b", "").map { paraAdicionar.filter(it); paraAdicionar.itemCount }
        assertEquals(listOf(1, 2), contagens)
        // The list of added users, holding user 1.
        val adicionados = UsuarioAdapter(app, mutableListOf(usuario(1, "Ana")), true, mutableListOf(1)) { _, _ -> }
        adicionados.filter("zz")
        // User 4 is added while the "zz" search hides everything.
        adicionados.adiciona(usuario(4, "Carla"))
        adicionados.filter("")
        // Clearing the filter lists both users, so the user added during the search is kept.
        assertEquals(2, adicionados.itemCount)
    }
}
