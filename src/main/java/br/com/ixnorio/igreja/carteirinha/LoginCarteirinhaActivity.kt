/*
 * Collects a registration number and a CPF, checks both locally, then fetches the card through
 * carteirinhaViewModel. A returned card that has a CPF must match the typed one. A card that
 * passes is saved and sent to CarteirinhaActivity, and this screen then closes.
 */
package br.com.ixnorio.igreja.carteirinha

import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Mask
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.isValidCPF
import com.google.android.material.textfield.TextInputEditText
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity

class LoginCarteirinhaActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_carteirinha)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.carteirinha_titulo))

        initMasks()

        findViewById<Button>(R.id.btnConfirmar).setOnClickListener {
            val matricula = findViewById<TextInputEditText>(R.id.matricula).text.toString()
            // The typed CPF is unmasked here, and the server's CPF is unmasked at the comparison,
            // so both sides are compared in the same form.
            val cpf = Mask.unmask(findViewById<TextInputEditText>(R.id.cpf).text.toString())
            btnConfirmarClicked(matricula, cpf)
        }
    }

    private fun initMasks() {
        // Formats the CPF field as ###.###.###-## while the user types.
        findViewById<TextInputEditText>(R.id.cpf).addTextChangedListener(Mask("###.###.###-##", findViewById(R.id.cpf)))
    }

    private fun btnConfirmarClicked(matricula: String, cpf: String) {
        // The checks run in order, and the first one that fails shows its toast and returns before
        // any request is made.
        if (matricula.isEmpty()) {
            Toast.makeText(this, R.string.carteirinha_matricula_empty, Toast.LENGTH_SHORT).show()
            return
        }
        if (!cpf.isValidCPF()) {
            Toast.makeText(this, R.string.carteirinha_cpf_empty, Toast.LENGTH_SHORT).show()
            return
        }

        // The dialog stays open until the callback, which dismisses it first so it closes whatever
        // the outcome.
        val dialog = indeterminateProgressDialog(R.string.cartetirinha_loading)

        carteirinhaViewModel.getCarteirinha(matricula){ carteirinha ->
            dialog.dismiss()
            info { "carteirinha $carteirinha" }
            if (carteirinha != null) {
                // A card that has a CPF must match the one typed by the user
                if (carteirinha.cpf?.isNotEmpty() == true && Mask.unmask(carteirinha.cpf) != cpf) {
                    Toast.makeText(this, R.string.carteirinha_cpf_error, Toast.LENGTH_SHORT).show()
                    // This returns only from the lambda, so the card is not saved and the user
                    // stays on this screen to try again.
                    return@getCarteirinha
                }
                // The card is saved before navigating; finish then removes this screen so that
                // Back does not return to the login form.
                carteirinhaViewModel.salvarCarteirinha(carteirinha)
                startActivity<CarteirinhaActivity>("carteirinha" to carteirinha)
                finish()
            } else {
                // This covers network failure, an unsuccessful response and an empty body alike.
                Toast.makeText(this, R.string.carteirinha_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

}
