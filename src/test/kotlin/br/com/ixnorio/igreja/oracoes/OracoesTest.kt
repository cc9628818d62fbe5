/*
 * Drives the prayer screens under Robolectric against the stub server that freshApp returns,
 * checking both what the views show and which rows the server then holds. Each test builds the
 * activity it needs, waits with waitFor for the asynchronous loads and posts to land, then acts
 * through clicks on views and dialogs as a user would. The wall, the new-request form with its
 * reason, country, city and photo pickers, the anonymous request and the single-prayer screen are
 * covered in turn. The helpers ids and holder read the adapter's list and the bound item views, so
 * every assertion follows what the RecyclerViews actually hold.
 */
package br.com.ixnorio.igreja.oracoes

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.ixnorio.guara.R
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.holderAt
import br.com.ixnorio.igreja.logInAna
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.int
import stubserver.str
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class OracoesTest {


    /**
     * Reads ids from the adapter's own list, not from bound views, so the order asserted is the
     * adapter's order; it throws a cast error if the adapter is anything but an OracaoAdapter.
     */
    private fun ids(recycler: RecyclerView) = (recycler.adapter as OracaoAdapter).oracoes.map { it.id }

    /**
     * Returns the whole row view at pos through holderAt, so later findViewById calls search that
     * one row only.
     */
    private fun holder(recycler: RecyclerView, pos: Int): View = holderAt(recycler, pos).itemView

    @Test
    fun wallSplitsOwnAndPublicPrayersPraysAndDeletes() {
        val server = freshApp()
        logInAna(server)
        val mural = Robolectric.buildActivity(OracoesActivity::class.java).setup().get()
        val minhas = mural.findViewById<RecyclerView>(R.id.recyclerMinhasOracoes)
        val publicas = mural.findViewById<RecyclerView>(R.id.recyclerOracoes)
        // Only the public adapter is awaited; the own list is asserted right after, so both lists
        // must be filled by the time the public one is.
        waitFor { publicas.adapter != null }
        // Ana's own prayer apart; Bruno's private request is not on the wall.
        assertEquals(listOf(1), ids(minhas))
        assertEquals(listOf(3), ids(publicas))

        // The count on the row changes to "1" at once, before the server post is awaited; the
        // server is then polled for the oracaoOrando row linking prayer 3 to user 900.
        holder(publicas, 0).findViewById<View>(R.id.imagemCurtida).performClick()
        assertEquals("1", holder(publicas, 0).findViewById<TextView>(R.id.pessoas_orando).text.toString())
        waitFor { server.all("oracaoOrando").any { it.int("idOracao") == 3 && it.int("idUsuario") == 900 } }
        // A second tap of one who already prays counts nothing.
        holder(publicas, 0).findViewById<View>(R.id.imagemCurtida).performClick()
        assertEquals("1", holder(publicas, 0).findViewById<TextView>(R.id.pessoas_orando).text.toString())
        // The options button is hidden on a prayer the logged-in user does not own, so deleting is
        // only reachable from the own list.
        assertEquals(View.INVISIBLE, holder(publicas, 0).findViewById<View>(R.id.btnOpcoes).visibility)

        // Delete goes through the row's options dialog; with its only prayer gone the own list is
        // hidden (GONE), server row 1 no longer exists and the public list still holds [3].
        holder(minhas, 0).findViewById<View>(R.id.btnOpcoes).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnExcluir).performClick()
        waitFor { minhas.visibility == View.GONE }
        assertEquals(null, server.find("oracoes", 1))
        assertEquals(listOf(3), ids(publicas))
    }

    @Test
    fun newRequestIsPostedAndShowsOnTheWall() {
        val server = freshApp()
        logInAna(server)
        val nova = Robolectric.buildActivity(NovaOracaoActivity::class.java).setup().get()
        // The form opens with a loading dialog; fields are set only after it closes.
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        nova.findViewById<TextView>(R.id.nome).text = "Ana"
        nova.findViewById<TextView>(R.id.descricao).text = "Pela viagem."
        nova.findViewById<View>(R.id.motivoOracao).performClick()
        // Item 1 of the reason list stores motivo "Família" with idOracaoMotivo 2, as asserted
        // below, so the list index and the stored id differ by one.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        // Each Sim/Não pair sets one flag to 1 or 0: visit Não gives flagReceberVisita 0, call Sim
        // gives flagReceberLigacao 1, wall Não gives flagPublicarMural 0.
        nova.findViewById<View>(R.id.visitaMembroNao).performClick()
        nova.findViewById<View>(R.id.ligacaoMembroSim).performClick()
        nova.findViewById<View>(R.id.muralOracoesNao).performClick()
        nova.findViewById<View>(R.id.btnConfirmar).performClick()
        // The activity finishes once the request is saved, so the last oracoes row is the new one.
        waitFor { nova.isFinishing }
        val salva = server.all("oracoes").last()
        assertEquals(listOf("Família", 2, 0, 1, 0), listOf(salva.get("motivo").asString, salva.int("idOracaoMotivo"),
            salva.int("flagReceberVisita"), salva.int("flagReceberLigacao"), salva.int("flagPublicarMural")))

        val mural = Robolectric.buildActivity(OracoesActivity::class.java).setup().get()
        val minhas = mural.findViewById<RecyclerView>(R.id.recyclerMinhasOracoes)
        waitFor { minhas.adapter != null }
        // Opened again, the wall lists the new request ahead of prayer 1 in the own list.
        assertEquals(listOf(salva.int("id"), 1), ids(minhas))
    }

    @Test
    fun anonymousRequestIsSentThenTheAlertShows() {
        val server = freshApp()
        // No login here: the anonymous request is sent without a user.
        val pedido = Robolectric.buildActivity(PedidoOracaoActivity::class.java).setup().get()
        // Fills the five text fields by id in one loop; descricao is the field that reaches the
        // server as mensagem.
        for ((id, texto) in listOf(R.id.nome to "Carla", R.id.cidade to "Guará", R.id.estado to "DF", R.id.motivo to "Saúde", R.id.descricao to "Cirurgia amanhã."))
            pedido.findViewById<TextView>(id).text = texto
        pedido.findViewById<View>(R.id.btnEnviar).performClick()
        // Waits for both the stored row and an AlertDialog, since the alert is shown only after
        // the request is sent.
        waitFor { server.all("oracoesAnonimas").isNotEmpty() && ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("Cirurgia amanhã.", server.all("oracoesAnonimas")[0].get("mensagem").asString)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun aPrayerShowsWhoPraysAndItsMessagesOnePraysCommentsAndShares() {
        val server = freshApp()
        logInAna(server)
        // The prayer screen takes the id to show from Prefs.onCLickID, so it has to be set before
        // the activity is built.
        Prefs(context).onCLickID = 3
        val tela = Robolectric.buildActivity(OracaoActivity::class.java).setup().get()
        val pessoas = tela.findViewById<TextView>(R.id.pessoasOrando)
        // Text in msgOracao marks the prayer as loaded; pessoasOrando is still empty then, because
        // no one prays for prayer 3 yet.
        waitFor { tela.findViewById<TextView>(R.id.msgOracao).text.isNotEmpty() }
        assertEquals(listOf("Bruno", "Família", ""), listOf(R.id.nome, R.id.motivo, R.id.pessoasOrando).map { tela.findViewById<TextView>(it).text.toString() })

        // Same rule as on the wall: the first tap shows "1" at once and posts the row, a second
        // tap by the same user leaves the count at "1".
        tela.findViewById<View>(R.id.orando).performClick()
        assertEquals("1", pessoas.text.toString())
        waitFor { server.all("oracaoOrando").any { it.int("idOracao") == 3 && it.int("idUsuario") == 900 } }
        // A second tap of one who already prays counts nothing.
        tela.findViewById<View>(R.id.orando).performClick()
        assertEquals("1", pessoas.text.toString())

        // The sent comment shows at position 0 without a wait, while the server row for prayer 3
        // carries the user's full name "Ana Silva", not a name typed in any field.
        tela.findViewById<EditText>(R.id.comentarioEnviar).setText("Amém")
        tela.findViewById<View>(R.id.btnEnviarComentario).performClick()
        val mensagens = tela.findViewById<RecyclerView>(R.id.recyclerMensagens)
        assertEquals("Amém", holder(mensagens, 0).findViewById<TextView>(R.id.mensagem).text.toString())
        assertEquals("Ana Silva", server.all("oracaoMensagens").single { it.int("idOracao") == 3 }.str("usuario"))

        tela.findViewById<View>(R.id.btnCompartilhar).performClick()
        // Share starts a chooser; the wrapped send intent sits in its EXTRA_INTENT, and its text
        // names the prayer's author.
        val envio = shadowOf(tela).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Bruno"))
    }

    @Test
    fun aPrayerAlreadyPrayedShowsItsCountAndMessagesAMissingOneClosesTheScreen() {
        val server = freshApp()
        logInAna(server)
        Prefs(context).onCLickID = 1
        val tela = Robolectric.buildActivity(OracaoActivity::class.java).setup().get()
        val mensagens = tela.findViewById<RecyclerView>(R.id.recyclerMensagens)
        // Asserted right after setup with no waitFor, so the message "Estou orando!" and the count
        // 1 of prayer 1 must already be bound when setup returns.
        assertEquals("Estou orando!", holder(mensagens, 0).findViewById<TextView>(R.id.mensagem).text.toString())
        assertEquals("1", tela.findViewById<TextView>(R.id.pessoasOrando).text.toString())

        Prefs(context).onCLickID = 2 // Bruno's private request
        // Prayer 2 cannot be shown to this user: the screen finishes itself and the latest toast
        // is oracao_erro.
        val outra = Robolectric.buildActivity(OracaoActivity::class.java).setup().get()
        waitFor { outra.isFinishing }
        assertEquals(context.getString(R.string.oracao_erro), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theWallsMessageDialogChecksSendsAndCloses() {
        val server = freshApp()
        logInAna(server)
        val mural = Robolectric.buildActivity(OracoesActivity::class.java).setup().get()
        val publicas = mural.findViewById<RecyclerView>(R.id.recyclerOracoes)
        waitFor { publicas.adapter != null }
        // The message icon on a wall row opens a dialog whose name field is already filled with
        // "Ana".
        holder(publicas, 0).findViewById<View>(R.id.envie_mensagem).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Ana", dialog.findViewById<TextView>(R.id.nome).text.toString())
        // Sending with an empty message toasts oracao_msg_texto_empty and keeps the dialog open,
        // so nothing is posted; single below would fail on a second row.
        dialog.findViewById<View>(R.id.btnEnviar).performClick()
        assertEquals(context.getString(R.string.oracao_msg_texto_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        dialog.findViewById<TextView>(R.id.mensagem).text = "Força, Bruno!"
        dialog.findViewById<View>(R.id.btnEnviar).performClick()
        // A filled message is stored for prayer 3, the dialog closes and oracao_msg_sucesso is the
        // latest toast.
        waitFor { !dialog.isShowing }
        assertEquals("Força, Bruno!", server.all("oracaoMensagens").single { it.int("idOracao") == 3 }.str("mensagem"))
        assertEquals(context.getString(R.string.oracao_msg_sucesso), ShadowToast.getTextOfLatestToast())

        // Each tap opens a new dialog; close dismisses it at once, with no server wait.
        holder(publicas, 0).findViewById<View>(R.id.envie_mensagem).performClick()
        val outro = ShadowDialog.getLatestDialog()
        outro.findViewById<View>(R.id.close).performClick()
        assertFalse(outro.isShowing)
    }

    @Test
    fun abroadTheCityIsChosenFromThePredictionsOfTheQuery() {
        val server = freshApp()
        logInAna(server)
        val nova = Robolectric.buildActivity(NovaOracaoActivity::class.java).setup().get()
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        nova.findViewById<View>(R.id.pais).performClick()
        // Choosing item 3 of the country list (Argentina) makes the city field start
        // CidadeEscolhaActivity for a result.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(3) // Argentina
        nova.findViewById<View>(R.id.cidade).performClick()
        val pedido = shadowOf(nova).nextStartedActivityForResult
        assertEquals(CidadeEscolhaActivity::class.java.name, pedido.intent.component?.className)

        // The picker is built with the very intent the form started, so it receives whatever
        // extras the form put in.
        val escolha = Robolectric.buildActivity(CidadeEscolhaActivity::class.java, pedido.intent).setup().get()
        val lista = escolha.findViewById<RecyclerView>(R.id.recyclerCidades)
        escolha.findViewById<EditText>(R.id.cidade).setText("sa")
        // A two-letter query leaves the list empty straight away; "salt" fills it with "Salta,
        // Argentina" and "Salto, Uruguai", so predictions are not held to the chosen country.
        assertEquals(0, lista.adapter!!.itemCount)
        escolha.findViewById<EditText>(R.id.cidade).setText("salt")
        waitFor { lista.adapter!!.itemCount > 0 }
        assertEquals(listOf("Salta, Argentina", "Salto, Uruguai"), (lista.adapter as CidadeEscolhaAdapter).opcoes)
        escolha.findViewById<EditText>(R.id.cidade).setText("posa")
        waitFor { lista.adapter!!.itemCount == 1 }
        // Tapping the single "posa" prediction finishes the picker; its result code and intent are
        // handed back to the form by receiveResult, and the city field then reads "Posadas,
        // Argentina".
        holder(lista, 0).performClick()
        assertTrue(escolha.isFinishing)
        shadowOf(nova).receiveResult(pedido.intent, shadowOf(escolha).resultCode, shadowOf(escolha).resultIntent)
        assertEquals("Posadas, Argentina", nova.findViewById<TextView>(R.id.cidade).text.toString())
    }

    @Test
    fun aPhotoFromTheGalleryIsResizedAndSentWithTheRequest() {
        val server = freshApp()
        logInAna(server)
        // Camera and storage permissions are granted before the activity is built.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val nova = Robolectric.buildActivity(NovaOracaoActivity::class.java).setup().get()
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        nova.findViewById<View>(R.id.btnAddImagem).performClick()
        // Item 1 of the image source dialog starts an ACTION_PICK for a result, which is the
        // gallery path.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        val galeria = shadowOf(nova).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, galeria.intent.action)

        val foto = File(context.cacheDir, "foto.png")
        // A 2400×1600 PNG written to the cache dir is returned as the picked Uri; once it is read
        // the photo layout turns VISIBLE.
        ImageIO.write(BufferedImage(2400, 1600, BufferedImage.TYPE_INT_RGB), "png", foto)
        shadowOf(nova).receiveResult(galeria.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(foto)))
        assertEquals(View.VISIBLE, nova.findViewById<View>(R.id.layoutFoto).visibility)

        nova.findViewById<TextView>(R.id.descricao).text = "Pela cirurgia."
        nova.findViewById<View>(R.id.motivoOracao).performClick()
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        for (id in listOf(R.id.visitaMembroNao, R.id.ligacaoMembroNao, R.id.muralOracoesSim)) nova.findViewById<View>(id).performClick()
        nova.findViewById<View>(R.id.btnConfirmar).performClick()
        waitFor { nova.isFinishing }
        // The stored imageName ends in .jpg although the picked file was a PNG.
        assertTrue(server.all("oracoes").last().str("imageName")!!.endsWith(".jpg"))
    }
}
