package br.com.ixnorio.igreja.oracoes

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.ixnorio.guara.R
import br.com.ixnorio.igreja.conta.Usuario
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.waitFor
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import stubserver.int

@RunWith(RobolectricTestRunner::class)
class OracoesTest {

    /** Logs Ana (author of the seeded public prayer 1) in without the login screen. */
    private fun login(server: StubServer) {
        val json = """{"id":900,"nome":"Ana","sobrenome":"Silva","email":"ana@igreja.test","tipo":"MEMBRO","flagAtivo":true,"senha":"x"}"""
        server.collection("usuarios").add(JsonParser.parseString(json))
        val prefs = Prefs(ApplicationProvider.getApplicationContext())
        prefs.token = server.issueTokens(900).first
        prefs.usuario = Gson().fromJson(json, Usuario::class.java)
    }

    private fun ids(recycler: RecyclerView) = (recycler.adapter as OracaoAdapter).oracoes.map { it.id }

    private fun holder(recycler: RecyclerView, pos: Int): View {
        waitFor { recycler.findViewHolderForAdapterPosition(pos) != null }
        return recycler.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    @Test
    fun wallSplitsOwnAndPublicPrayersPraysAndDeletes() {
        val server = freshApp()
        login(server)
        val mural = Robolectric.buildActivity(OracoesActivity::class.java).setup().get()
        val minhas = mural.findViewById<RecyclerView>(R.id.recyclerMinhasOracoes)
        val publicas = mural.findViewById<RecyclerView>(R.id.recyclerOracoes)
        waitFor { publicas.adapter != null }
        // Ana's own prayer apart; Bruno's private request is not on the wall.
        assertEquals(listOf(1), ids(minhas))
        assertEquals(listOf(3), ids(publicas))

        holder(publicas, 0).findViewById<View>(R.id.imagemCurtida).performClick()
        assertEquals("1", holder(publicas, 0).findViewById<TextView>(R.id.pessoas_orando).text.toString())
        waitFor { server.all("oracaoOrando").any { it.int("idOracao") == 3 && it.int("idUsuario") == 900 } }
        assertEquals(View.INVISIBLE, holder(publicas, 0).findViewById<View>(R.id.btnOpcoes).visibility)

        holder(minhas, 0).findViewById<View>(R.id.btnOpcoes).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnExcluir).performClick()
        waitFor { minhas.visibility == View.GONE }
        assertEquals(null, server.find("oracoes", 1))
        assertEquals(listOf(3), ids(publicas))
    }

    @Test
    fun newRequestIsPostedAndShowsOnTheWall() {
        val server = freshApp()
        login(server)
        val nova = Robolectric.buildActivity(NovaOracaoActivity::class.java).setup().get()
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        nova.findViewById<TextView>(R.id.nome).text = "Ana"
        nova.findViewById<TextView>(R.id.descricao).text = "Pela viagem."
        nova.findViewById<View>(R.id.motivoOracao).performClick()
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        nova.findViewById<View>(R.id.visitaMembroNao).performClick()
        nova.findViewById<View>(R.id.ligacaoMembroSim).performClick()
        nova.findViewById<View>(R.id.muralOracoesNao).performClick()
        nova.findViewById<View>(R.id.btnConfirmar).performClick()
        waitFor { nova.isFinishing }
        val salva = server.all("oracoes").last()
        assertEquals(listOf("Família", 2, 0, 1, 0), listOf(salva.get("motivo").asString, salva.int("idOracaoMotivo"),
            salva.int("flagReceberVisita"), salva.int("flagReceberLigacao"), salva.int("flagPublicarMural")))

        val mural = Robolectric.buildActivity(OracoesActivity::class.java).setup().get()
        val minhas = mural.findViewById<RecyclerView>(R.id.recyclerMinhasOracoes)
        waitFor { minhas.adapter != null }
        assertEquals(listOf(salva.int("id"), 1), ids(minhas))
    }

    @Test
    fun anonymousRequestIsSentThenTheAlertShows() {
        val server = freshApp()
        val pedido = Robolectric.buildActivity(PedidoOracaoActivity::class.java).setup().get()
        for ((id, texto) in listOf(R.id.nome to "Carla", R.id.cidade to "Guará", R.id.estado to "DF", R.id.motivo to "Saúde", R.id.descricao to "Cirurgia amanhã."))
            pedido.findViewById<TextView>(id).text = texto
        pedido.findViewById<View>(R.id.btnEnviar).performClick()
        waitFor { server.all("oracoesAnonimas").isNotEmpty() && ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("Cirurgia amanhã.", server.all("oracoesAnonimas")[0].get("mensagem").asString)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
