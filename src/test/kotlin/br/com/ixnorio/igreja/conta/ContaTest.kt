package br.com.ixnorio.igreja.conta

import android.app.Activity
import android.os.Looper
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.waitFor
import kotlinx.android.synthetic.main.activity_login.btnLogin
import kotlinx.android.synthetic.main.activity_login.email
import kotlinx.android.synthetic.main.activity_login.senha
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import br.com.ixnorio.igreja.R
import java.io.File
import br.com.ixnorio.igreja.carteirinhamembro.CarteirinhaMembroActivity
import stubserver.topicos
import androidx.appcompat.widget.SwitchCompat
import com.google.firebase.FirebaseApp
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ContaTest {

    private fun login(email: String, senha: String): LoginActivity {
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
        waitFor { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val prefs = Prefs(login)
        assertEquals("Maria", prefs.usuario?.nome)
        assertEquals(1, server.tokens[prefs.token])
        // The refresh hands a new pair and the old refresh token is spent.
        val antigo = prefs.refreshToken
        UsuarioRepository(login).refreshToken()
        waitFor { prefs.refreshToken != antigo }
        assertEquals(1, server.tokens[prefs.token])
        assertTrue(antigo !in server.refreshTokens)
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStoresNothing() {
        val server = freshApp()
        val login = login("maria@exemplo.com", "errada")
        waitFor { ShadowDialog.getLatestDialog()?.let { it !is android.app.ProgressDialog && it.isShowing } == true }
        assertTrue(!login.isFinishing)
        assertNull(Prefs(login).usuario)
        assertTrue(Prefs(login).token.isNullOrEmpty())
        assertTrue(server.tokens.isEmpty())
    }

    @Test
    fun passwordRecoveryChecksTheEmail() {
        val server = freshApp()
        val tela = Robolectric.buildActivity(RecuperarSenhaActivity::class.java).setup().get()
        tela.enviarClicked("nao-e-email")
        tela.enviarClicked("ninguem@exemplo.com")
        waitFor { ShadowDialog.getLatestDialog()?.let { it !is android.app.ProgressDialog && it.isShowing } == true }
        assertTrue(!tela.isFinishing)
        ShadowDialog.getLatestDialog().dismiss()
        tela.enviarClicked("maria@exemplo.com")
        waitFor { server.all("recuperacoesSenha").isNotEmpty() && ShadowDialog.getLatestDialog()?.let { it !is android.app.ProgressDialog && it.isShowing } == true }
        assertEquals(listOf("POST /api/v1/security/recuperar-senha", "POST /api/v1/security/recuperar-senha"), server.requests)
    }

}
