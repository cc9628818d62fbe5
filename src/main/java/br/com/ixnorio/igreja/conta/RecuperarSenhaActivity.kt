/*
 * Password recovery screen where the button reads the email field and enviarClicked validates it,
 * shows a blocking progress dialog and asks usuarioViewModel to recover the password. The callback
 * closes the dialog and shows an alert. Any code other than HTTP 200 shows the returned message or
 * a default error, while 200 shows a success message and then closes the screen.
 */
package br.com.ixnorio.igreja.conta

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initToolbar
import br.com.ixnorio.igreja.utils.isEmail
import com.google.android.material.textfield.TextInputEditText
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info
import java.net.HttpURLConnection

class RecuperarSenhaActivity : BaseActivity(), AnkoLogger {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recuperar_senha)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolbar(toolbar,getString(R.string.senha_titulo))

        findViewById<Button>(R.id.btnEnviar).setOnClickListener {
            this.enviarClicked(findViewById<TextInputEditText>(R.id.email).text.toString())
        }
    }

    fun enviarClicked(email : String){
        Log.d("loginClicked","ok")
        info("loginClicked Info")
        // An invalid email only shows a toast, and no request is sent.
        if (!email.isEmail() ) {
            Toast.makeText(this, R.string.senha_email_empty, Toast.LENGTH_SHORT).show()
        }else {
            val dialog = indeterminateProgressDialog(R.string.aguarde) {
                // Not cancelable, so the user stays on the screen while the request runs, and only
                // the callback dismisses it.
                setCancelable(false)
            }
            usuarioViewModel.recuperarSenha(email) { code, msg ->
                dialog.dismiss()
                Log.d("Login", "code: " + code + " msg: ${msg}")
                if (code != HttpURLConnection.HTTP_OK) {
                    // A null msg falls back to the generic error string.
                    alert(msg ?: getString(R.string.senha_erro), getString(R.string.senha_titulo)) {
                        positiveButton(android.R.string.ok) {}
                    }.show()
                } else {
                    info("Login info")
                    alert(getString(R.string.senha_sucesso), getString(R.string.senha_titulo)) {
                        positiveButton(android.R.string.ok) {
                            finish()
                        }
                        // Both pressing OK and cancelling the alert finish the activity.
                        onCancelled { finish() }
                    }.show()
                }
            }
        }
    }
}
