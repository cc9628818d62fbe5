/*
 * Login screen that checks the email format and a non-empty password, then calls
 * usuarioViewModel.tryLogin behind a non-cancelable progress dialog. On success it calls
 * sendPrimePush and finishes with RESULT_OK; on failure it shows an alert. A focus listener on the
 * email field toggles a validation icon. Two buttons open CadastroActivity and
 * RecuperarSenhaActivity.
 */
package br.com.ixnorio.igreja.conta

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initToolbar
import br.com.ixnorio.igreja.utils.isEmail
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoginActivity : BaseActivity(), AnkoLogger {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        //Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = getString(R.string.login_titulo)
        initToolbar(toolbar, toolbarTitle)

        //Foco do TextInputEditText
        this.email.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> this.hasFocus(hasFocus)}

        //Clicks
        btnCadastro.setOnClickListener {
            startActivity<CadastroActivity>()
        }
        btnLogin.setOnClickListener {
            loginClicked(email.text.toString(), senha.text.toString())
        }
        btnSenha.setOnClickListener {
            startActivity<RecuperarSenhaActivity>()
        }
    }

    /**
     * The icon depends only on whether the current text passes isEmail: a valid email shows
     * ic_validacao on the right edge, and anything else clears all drawables.
     */
    fun hasFocus(hasFocus: Boolean) {
        if (this.email.text.toString().isEmail()) {
            this.email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_validacao, 0)
        } else {
            this.email.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    fun loginClicked(email: String, senha: String) {
        Log.d("loginClicked", "ok")
        info { "loginClicked Info" }
        // The email is checked before the password, so when both are invalid only the email toast
        // appears.
        if (!email.isEmail()) {
            toast(R.string.login_email_empty)
        } else if (senha.isEmpty()) {
            toast(R.string.login_senha_empty)
        } else {
            // setCancelable(false) keeps the dialog up until the callback dismisses it, so it
            // cannot be closed while the login is still pending.
            val progresso = indeterminateProgressDialog(R.string.aguarde) {
                setCancelable(false)
            }
            // The callback gets either a usuario or null with an optional mensagem, and it
            // dismisses the dialog before either branch runs.
            usuarioViewModel.tryLogin(email, senha) { usuario, mensagem ->
                progresso.dismiss()
                if (usuario != null) {
                    info { "Login info" }
                    Log.d("Login", "nome: ${usuario.nome}")
                    toast(R.string.login_sucesso)
                    sendPrimePush()
                    // RESULT_OK tells the calling activity that the login succeeded, and finish
                    // then closes this screen.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    // A null mensagem falls back to the generic login_erro string.
                    alert( mensagem ?: getString(R.string.login_erro), "Login") {
                        positiveButton(android.R.string.yes) {
                        }
                    }.show()
                }
            }
        }
    }
}
