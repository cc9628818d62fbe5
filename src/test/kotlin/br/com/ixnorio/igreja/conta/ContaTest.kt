/*
 * Drives the account screens end to end under Robolectric: login and token refresh, password
 * recovery, sign-up and profile edit with children, addresses and photo, the account hub and its
 * cards, push-topic settings and the missing-data form. Each test starts from freshApp(), whose
 * returned server is seeded before and inspected after through find, all, requests and tokens.
 * Screens are built with Robolectric.buildActivity or reached through abre from the intent another
 * screen started, list-dialog choices go through escolhe, and waitFor polls until asynchronous
 * answers show up in views, Prefs or the server.
 */
package br.com.ixnorio.igreja.conta

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.StartApp
import br.com.ixnorio.igreja.carteirinha.CarteirinhaActivity
import br.com.ixnorio.igreja.carteirinha.LoginCarteirinhaActivity
import br.com.ixnorio.igreja.carteirinhamembro.CarteirinhaMembroActivity
import br.com.ixnorio.igreja.eventos.InscricoesActivity
import br.com.ixnorio.igreja.firebaseToken
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.notificacao.NotificacoesActivity
import br.com.ixnorio.igreja.startedBy
import br.com.ixnorio.igreja.utils.PhoneInput.MyPhoneInput
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.waitFor
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.activity_login.btnLogin
import kotlinx.android.synthetic.main.activity_login.email
import kotlinx.android.synthetic.main.activity_login.senha
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.int
import stubserver.str
import stubserver.topicos
import java.io.File
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ContaTest {

    /**
     * Read anew on each use, so it always gives the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Logs in with the seeded Maria account and blocks until the callback reports flag 1, so Prefs
     * holds a session before any screen is built.
     */
    private fun logIn() {
        var flag = 0
        UsuarioRepository(app).login("maria@exemplo.com", "segredo1") { f, _ -> flag = f }
        waitFor { flag == 1 }
    }

    private fun Activity.campo(id: Int, texto: String) = findViewById<TextView>(id).setText(texto)

    /** Picks an item of the open list dialog. */
    private fun escolhe(indice: Int) {
        // Idling the main looper runs any work the choice posted before the test reads the screen.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(indice)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : Activity> abre(tela: Activity, classe: Class<T>): T {
        // startedBy gives the intent tela launched; its target class is checked and that same
        // intent, extras included, builds the new screen.
        val intent = startedBy(tela)
        assertEquals(classe.name, intent.component?.className)
        return Robolectric.buildActivity(classe, intent).setup().get()
    }

    /** Picks a photo from the gallery, as the photo button offers. */
    private fun escolheFoto(tela: CadastroActivity) {
        // Both permissions are granted beforehand so the photo button's flow is not held by a
        // permission check.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tela.findViewById<View>(R.id.foto).performClick()
        escolhe(1)
        // The gallery choice starts an activity for result; that request is answered with a real
        // 40x30 PNG file, so the screen receives an image it can decode.
        val pedido = shadowOf(tela).nextStartedActivityForResult
        val png = File.createTempFile("foto", ".png")
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
    }

    private fun login(email: String, senha: String): LoginActivity {
        // Only fills and submits the form; callers wait for the outcome themselves.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.email.setText(email)
        login.senha.setText(senha)
        login.btnLogin.performClick()
        return login
    }

    @Test
    fun loginStoresTheSessionAndTheTokenRefreshes() {
        val server = freshApp()
        val login = login("maria@exemplo.com", "segredo1")
        // Finishing with RESULT_OK is the success signal; the stored token then maps to user id 1
        // in server.tokens.
        waitFor { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val prefs = Prefs(login)
        assertEquals("Maria", prefs.usuario?.nome)
        assertEquals(1, server.tokens[prefs.token])
        // The refresh hands a new pair and the old refresh token is spent.
        val antigo = prefs.refreshToken
        UsuarioRepository(login).refreshToken()
        // The wait ends once a new refresh token is stored; the new access token still maps to
        // user 1.
        waitFor { prefs.refreshToken != antigo }
        assertEquals(1, server.tokens[prefs.token])
        assertTrue(antigo !in server.refreshTokens)
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStoresNothing() {
        val server = freshApp()
        val login = login("maria@exemplo.com", "errada")
        // A ProgressDialog is excluded so the wait ends on the error dialog and not on a progress
        // one.
        waitFor { ShadowDialog.getLatestDialog()?.let { it !is android.app.ProgressDialog && it.isShowing } == true }
        assertTrue(!login.isFinishing)
        assertNull(Prefs(login).usuario)
        // isNullOrEmpty accepts either form of an unset token.
        assertTrue(Prefs(login).token.isNullOrEmpty())
        assertTrue(server.tokens.isEmpty())
    }

    @Test
    fun passwordRecoveryChecksTheEmail() {
        val server = freshApp()
        val tela = Robolectric.buildActivity(RecuperarSenhaActivity::class.java).setup().get()
        // The malformed address never reaches the server: requests ends up with two POSTs, one for
        // the unknown address and one for the known one.
        tela.enviarClicked("nao-e-email")
        tela.enviarClicked("ninguem@exemplo.com")
        waitFor { ShadowDialog.getLatestDialog()?.let { it !is android.app.ProgressDialog && it.isShowing } == true }
        assertTrue(!tela.isFinishing)
        // Dismissing first makes the next wait need a newly shown dialog, since a dismissed one no
        // longer passes isShowing.
        ShadowDialog.getLatestDialog().dismiss()
        tela.enviarClicked("maria@exemplo.com")
        waitFor { server.all("recuperacoesSenha").isNotEmpty() && ShadowDialog.getLatestDialog()?.let { it !is android.app.ProgressDialog && it.isShowing } == true }
        assertEquals(listOf("POST /api/v1/security/recuperar-senha", "POST /api/v1/security/recuperar-senha"), server.requests)
    }

    @Test
    fun signUpSendsTheFormAndThePhoto() {
        val server = freshApp()
        val tela = Robolectric.buildActivity(CadastroActivity::class.java).setup().get()
        tela.campo(R.id.nome, "Rute")
        tela.campo(R.id.sobrenome, "Lima")
        tela.campo(R.id.email, "rute@exemplo.com")
        // Eight typed digits come back masked as a date and are saved as 1990-03-05.
        tela.campo(R.id.nascimento, "05031990")
        assertEquals("05/03/1990", tela.findViewById<TextView>(R.id.nascimento).text.toString())
        // Number and country BR are saved as +55 61 912345678.
        tela.findViewById<MyPhoneInput>(R.id.telefone).setNumberCodeCountry("61912345678", "BR")
        tela.campo(R.id.senha, "abc123")
        tela.campo(R.id.confirmarSenha, "abc124")
        tela.findViewById<View>(R.id.tipo_membro).performClick()
        // Choosing the member type reveals the congregation field; item 1 of its list ends up as
        // congregation id 2 on the saved record.
        waitFor { tela.findViewById<View>(R.id.congregacaoLayout).visibility == View.VISIBLE }
        tela.findViewById<View>(R.id.congregacao).performClick()
        escolhe(1)
        escolheFoto(tela)
        // The confirmation must match before anything is sent.
        tela.findViewById<View>(R.id.btnConfirmar).performClick()
        // With mismatched passwords no user with this email is created; the dialog shown is
        // dismissed before the retry.
        assertTrue(server.all("usuarios").none { it.str("email") == "rute@exemplo.com" })
        ShadowDialog.getLatestDialog().dismiss()
        tela.campo(R.id.confirmarSenha, "abc123")
        tela.findViewById<View>(R.id.btnConfirmar).performClick()
        // The form is done once an image record exists and the latest dialog is not a progress
        // dialog.
        waitFor { server.all("imagensUsuario").isNotEmpty() && ShadowDialog.getLatestDialog() !is android.app.ProgressDialog }
        val novo = server.all("usuarios").single { it.str("email") == "rute@exemplo.com" }
        assertEquals("Membro", novo.str("tipo"))
        assertEquals("1990-03-05", novo.str("dataNascimento"))
        assertEquals("+55 61 912345678", novo.str("telefone"))
        assertEquals(2, novo.getAsJsonObject("congregacao").int("id"))
        assertNotNull(novo.str("imageName"))
        var flag = 0
        // Logging in with the new password proves account and password were stored.
        UsuarioRepository(app).login("rute@exemplo.com", "abc123") { f, _ -> flag = f }
        waitFor { flag == 1 }
    }

    @Test
    fun profileEditSavesTheFieldsAndThePhoto() {
        val server = freshApp()
        logIn()
        val tela = Robolectric.buildActivity(CadastroActivity::class.java).setup().get()
        // The profile fills from the server after the screen opens, so the test waits for marital
        // status and occupation before reading any field.
        waitFor { tela.findViewById<TextView>(R.id.estadoCivil).text.toString() == "Casado(a)" &&
            tela.findViewById<TextView>(R.id.ocupacao).text.toString() == "Professor(a)" }
        assertEquals("05/03/1990", tela.findViewById<TextView>(R.id.nascimento).text.toString())
        // The married status shows the wedding section; choosing item 1, Solteiro(a), hides it.
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.casamento_layout).visibility)
        tela.campo(R.id.sobrenome, "Oliveira")
        tela.findViewById<View>(R.id.estadoCivil).performClick()
        escolhe(1)
        assertEquals(View.GONE, tela.findViewById<View>(R.id.casamento_layout).visibility)
        escolheFoto(tela)
        tela.findViewById<View>(R.id.btnConfirmar).performClick()
        waitFor { tela.isFinishing }
        val maria = server.find("usuarios", 1)!!
        assertEquals("Oliveira", maria.str("sobrenome"))
        assertEquals("Solteiro(a)", maria.getAsJsonObject("estadoCivil").str("descricao"))
        // The phone was not touched and keeps its stored value.
        assertEquals("+55 61 987654321", maria.str("telefone"))
        assertNotNull(maria.str("imageName"))
        // The saved profile is also written back to Prefs.
        assertEquals("Oliveira", Prefs(app).usuario?.sobrenome)
    }

    @Test
    fun childrenAreAddedAndDeletedFromTheProfile() {
        val server = freshApp()
        logIn()
        val controle = Robolectric.buildActivity(CadastroActivity::class.java).setup()
        val tela = controle.get()
        tela.findViewById<View>(R.id.qntFilhos).performClick()
        escolhe(1)
        tela.findViewById<View>(R.id.btnAddFilhos).performClick()
        val filho = abre(tela, CadastroFilhosActivity::class.java)
        filho.campo(R.id.nomeFilho, "Ana")
        filho.campo(R.id.nascimentoFilho, "10102015")
        filho.findViewById<View>(R.id.sexo).performClick()
        // Sex item 0 is saved as F, and the typed 10102015 as 2015-10-10.
        escolhe(0)
        filho.findViewById<View>(R.id.btnConfirmar).performClick()
        waitFor { filho.isFinishing }
        val crianca = server.find("usuarios", 1)!!.getAsJsonArray("criancas").single().asJsonObject
        assertEquals("F", crianca.str("sexo"))
        assertEquals("2015-10-10", crianca.str("dataNascimento"))

        // After a pause and resume the profile lists the new child as one row; tapping it opens a
        // dialog whose delete button empties both the list and the server record.
        controle.pause().resume()
        val lista = tela.findViewById<RecyclerView>(R.id.listaFilhos)
        waitFor { lista.childCount == 1 }
        lista.getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnExcluir).performClick()
        waitFor { lista.adapter?.itemCount == 0 }
        assertEquals(0, server.find("usuarios", 1)!!.getAsJsonArray("criancas").size())
    }

    @Test
    fun datesShowAsSavedInATimeZoneEastOfUtc() {
        val fuso = TimeZone.getDefault()
        // In a zone ahead of UTC both dates must still show as stored, with no day shift; finally
        // puts the default zone back for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            val server = freshApp()
            // The child is added straight to the seeded record before login, so the profile loads
            // it without the add screen.
            server.find("usuarios", 1)!!.getAsJsonArray("criancas")
                .add(JsonParser.parseString("""{"id":5,"nome":"Ana","sexo":"F","dataNascimento":"2015-10-10"}"""))
            logIn()
            val tela = Robolectric.buildActivity(CadastroActivity::class.java).setup().get()
            assertEquals("05/03/1990", tela.findViewById<TextView>(R.id.nascimento).text.toString())
            val lista = tela.findViewById<RecyclerView>(R.id.listaFilhos)
            waitFor { lista.childCount == 1 }
            lista.getChildAt(0).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnEditar).performClick()
            val filho = abre(tela, CadastroFilhosActivity::class.java)
            assertEquals("10/10/2015", filho.findViewById<TextView>(R.id.nascimentoFilho).text.toString())
        } finally {
            TimeZone.setDefault(fuso)
        }
    }

    @Test
    fun addressesLookUpThePostalCodeAndAreDeletedFromTheProfile() {
        val server = freshApp()
        logIn()
        val controle = Robolectric.buildActivity(CadastroActivity::class.java).setup()
        val tela = controle.get()
        tela.findViewById<View>(R.id.btnAddEndereco).performClick()
        val endereco = abre(tela, CadastroEnderecoActivity::class.java)
        val pais = endereco.findViewById<View>(R.id.pais)
        val cep = endereco.findViewById<TextView>(R.id.cep)
        fun busca(pos: Int, codigo: String, cidade: String) {
            pais.performClick()
            escolhe(pos)
            cep.text = codigo
            // Setting text does not move focus, so the focus-loss listener is called directly to
            // start the postal code lookup.
            cep.onFocusChangeListener.onFocusChange(cep, false)
            waitFor { endereco.findViewById<TextView>(R.id.cidade).text.toString() == cidade }
        }
        // The country field takes clicks only once its listener is set, so the test waits for that
        // first.
        waitFor { pais.hasOnClickListeners() }
        // Country 0 with a Brazilian code fills city and street; country 1 with a US code fills
        // city and the state NY.
        busca(0, "71060-000", "Brasília")
        assertEquals("QE 40", endereco.findViewById<TextView>(R.id.endereco).text.toString())
        busca(1, "10001", "New York City")
        assertEquals("NY", endereco.findViewById<TextView>(R.id.uf).text.toString())
        endereco.campo(R.id.endereco, "5th Avenue")
        endereco.findViewById<View>(R.id.btnConfirmar).performClick()
        waitFor { endereco.isFinishing }
        val salvo = server.find("usuarios", 1)!!.getAsJsonArray("enderecos").single().asJsonObject
        // The saved address keeps the country chosen last and the code as typed.
        assertEquals("US", salvo.getAsJsonObject("pais").str("codigo"))
        assertEquals("10001", salvo.str("codigoPostal"))

        controle.pause().resume()
        val lista = tela.findViewById<RecyclerView>(R.id.listaEnderecos)
        waitFor { lista.childCount == 1 }
        lista.getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnExcluir).performClick()
        // The wait ends when the add button is visible after the delete; the server list is then
        // empty.
        waitFor { tela.findViewById<View>(R.id.btnAddEndereco).visibility == View.VISIBLE }
        assertEquals(0, server.find("usuarios", 1)!!.getAsJsonArray("enderecos").size())
    }

    @Test
    fun theHubShowsTheUserOpensTheMemberCardAndLogsOut() {
        freshApp()
        logIn()
        val home = StartApp.startToHome()
        // The hub's member card depends on this setting in Prefs, so the test waits for it before
        // opening the hub.
        waitFor { Prefs(app).carteirinhaMembro }
        home.findViewById<View>(R.id.btnConta).performClick()
        val conta = abre(home, ContaActivity::class.java)
        assertEquals("Maria", conta.findViewById<TextView>(R.id.nome).text.toString())
        // With a complete profile the pending-data mark is hidden, and here the legacy card button
        // is hidden too.
        assertEquals(View.GONE, conta.findViewById<View>(R.id.icNovaNotificacaoCadastro).visibility)
        assertEquals(View.GONE, conta.findViewById<View>(R.id.btnCarteirinha).visibility)
        conta.findViewById<View>(R.id.btnCarteirinhaMembro).performClick()
        val cartao = abre(conta, CarteirinhaMembroActivity::class.java)
        waitFor { cartao.findViewById<View>(R.id.carteirinhaCardMember).visibility == View.VISIBLE }
        // The card shows only the digits of the CPF.
        assertEquals("529.982.247-25".filter { it.isDigit() }, cartao.findViewById<TextView>(R.id.cpf_carteirinha).text.toString())
        assertNotNull(cartao.findViewById<android.widget.ImageView>(R.id.qr_code_carteirinha_membro).drawable)
        // Its links: profile, registrations (the menu has events), notifications, settings.
        for ((botao, tela) in listOf(R.id.btnDadosCadastrais to CadastroActivity::class.java, R.id.btnInscricoes to InscricoesActivity::class.java,
                R.id.btnNotificacoes to NotificacoesActivity::class.java, R.id.btnConfiguracoes to ConfiguracoesActivity::class.java)) {
            conta.findViewById<View>(botao).performClick()
            // Each button must start its screen; nextStartedActivity takes one intent per click.
            assertEquals(tela.name, shadowOf(conta).nextStartedActivity.component?.className)
        }

        conta.findViewById<View>(R.id.btnSair).performClick()
        // Logging out finishes the hub and clears the user and the token, the token to an empty
        // string.
        assertTrue(conta.isFinishing)
        assertNull(Prefs(app).usuario)
        assertEquals("", Prefs(app).token)
    }

    @Test
    fun theLegacyCardOpensFromTheHubWhenTheChurchHasNoCardModule() {
        val server = freshApp()
        // Without ocupacao the pending-data mark shows on the hub.
        server.find("usuarios", 1)!!.remove("ocupacao")
        logIn()
        val conta = Robolectric.buildActivity(ContaActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, conta.findViewById<View>(R.id.icNovaNotificacaoCadastro).visibility)
        conta.findViewById<View>(R.id.btnCarteirinha).performClick()
        val login = abre(conta, LoginCarteirinhaActivity::class.java)
        login.campo(R.id.matricula, "000123")
        login.campo(R.id.cpf, "11144477735")
        login.findViewById<View>(R.id.btnConfirmar).performClick()
        // A CPF that is not the user's is refused with a toast and the login screen stays open.
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.carteirinha_cpf_error) }
        login.campo(R.id.cpf, "52998224725")
        login.findViewById<View>(R.id.btnConfirmar).performClick()
        // The right CPF stores the card with its number and finishes into CarteirinhaActivity.
        waitFor { login.isFinishing }
        val cartao = abre(login, CarteirinhaActivity::class.java)
        assertEquals("000123", Prefs(app).carteirinha?.matricula)
        assertTrue(cartao.findViewById<TextView>(R.id.nome).text.toString().contains("Maria", ignoreCase = true))
        // A stored card opens at once.
        conta.findViewById<View>(R.id.btnCarteirinha).performClick()
        // Once a card is stored, the button skips the card login screen.
        assertEquals(CarteirinhaActivity::class.java.name, shadowOf(conta).nextStartedActivity.component?.className)
    }

    @Test
    fun theHubHidesTheMemberCardFromAUserWithoutTheCardFlag() {
        val server = freshApp()
        server.find("usuarios", 1)!!.remove("flagAtivarCarteirinha")
        logIn()
        // Prefs has the member card on, yet without the user's card flag the button stays hidden.
        Prefs(app).carteirinhaMembro = true
        val conta = Robolectric.buildActivity(ContaActivity::class.java).setup().get()
        assertEquals(View.GONE, conta.findViewById<View>(R.id.btnCarteirinhaMembro).visibility)
    }

    @Test
    fun settingsSwitchesSubscribeThePushTopicsAndAreRemembered() {
        val server = freshApp()
        firebaseToken("fcm-9")
        // Events start off, so its switch is unchecked; the click subscribes token fcm-9 to
        // eventos and marks that topic in Prefs.
        Prefs(app).notificacaoEventos = false
        val tela = Robolectric.buildActivity(ConfiguracoesActivity::class.java).setup().get()
        val eventos = tela.findViewById<SwitchCompat>(R.id.switchEventos)
        assertFalse(eventos.isChecked)
        eventos.performClick()
        waitFor { server.topicos("fcm-9") == listOf("eventos") && Prefs(app).primePushTopicoEventos }
        tela.findViewById<View>(R.id.switchNoticias).performClick()
        // The news switch click turns news off: a second topic request goes out and the topics
        // stay just eventos.
        waitFor { server.requests.count { it == "POST /push/api/topic" } == 2 }
        assertEquals(listOf("eventos"), server.topicos("fcm-9"))
        val outra = Robolectric.buildActivity(ConfiguracoesActivity::class.java).setup().get()
        // A new screen reads both switch states back from Prefs.
        assertTrue(outra.findViewById<SwitchCompat>(R.id.switchEventos).isChecked)
        assertFalse(outra.findViewById<SwitchCompat>(R.id.switchNoticias).isChecked)
        outra.findViewById<View>(R.id.btnSobreJalrevio).performClick()
        assertEquals(SobreActivity::class.java.name, shadowOf(outra).nextStartedActivity.component?.className)
    }

    @Test
    fun missingDataFormChecksTheCpfAndSavesPhoneCpfAndBirthDate() {
        val server = freshApp()
        server.find("usuarios", 1)!!.apply { remove("telefone"); remove("documentos"); remove("dataNascimento") }
        logIn()
        val tela = Robolectric.buildActivity(RecuperarSenhaActivity::class.java).setup().get()
        var chamado = false
        // The form is shown over a host screen; idling the looper lets the dialog create its view
        // before the fields are set.
        val dados = AtualizaDadosFragment.getInstance(1) { chamado = true }
        dados.show(tela.supportFragmentManager, "dados")
        shadowOf(Looper.getMainLooper()).idle()
        val v = dados.requireView()
        v.findViewById<MyPhoneInput>(R.id.telefone).setNumberCodeCountry("61912345678", "BR")
        v.findViewById<TextView>(R.id.nascimento).text = "05031990"
        v.findViewById<TextView>(R.id.cpf).text = "52998224724"
        v.findViewById<View>(R.id.btnSalvar).performClick()
        assertEquals(app.getString(R.string.evento_atualiza_cpf_empty), ShadowToast.getTextOfLatestToast())
        v.findViewById<TextView>(R.id.cpf).text = "52998224725"
        v.findViewById<View>(R.id.btnSalvar).performClick()
        // The callback fires after the save; the server then holds the phone, the ISO birth date
        // and the CPF as first document, and Prefs holds the same CPF.
        waitFor { chamado }
        val maria = server.find("usuarios", 1)!!
        assertEquals("+55 61 912345678", maria.str("telefone"))
        assertEquals("1990-03-05", maria.str("dataNascimento"))
        assertEquals("52998224725", maria.getAsJsonArray("documentos")[0].asJsonObject.str("numero"))
        assertEquals("52998224725", Prefs(app).usuario?.documentos?.single()?.numero)
    }
}
