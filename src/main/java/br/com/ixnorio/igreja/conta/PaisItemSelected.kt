/*
 * Applies a country picked in the dialog: it shows the country's name and stores it as the
 * activity's paisEscolhido for later lookups and saving. It then empties the postal code and every
 * address field and hides the keyboard.
 */
package br.com.ixnorio.igreja.conta

import android.content.DialogInterface

import br.com.ixnorio.igreja.R
import com.google.android.material.textfield.TextInputEditText

// Choosing another country clears the address fields already filled in.
internal class PaisItemSelected(private val activity: CadastroEnderecoActivity) : (DialogInterface, ObjetoSpinnerPais, Int) -> Unit {
    override fun invoke(dialogInterface: DialogInterface, objetoSpinner: ObjetoSpinnerPais, index: Int) {
        activity.findViewById<TextInputEditText>(R.id.pais).setText(objetoSpinner.nome)
        activity.paisEscolhido = objetoSpinner
        // A blank postal code is skipped by the focus listener, so no lookup runs with the old
        // code under the new country.
        activity.findViewById<TextInputEditText>(R.id.cep).setText("")
        activity.findViewById<TextInputEditText>(R.id.endereco).setText("")
        activity.findViewById<TextInputEditText>(R.id.cidade).setText("")
        activity.findViewById<TextInputEditText>(R.id.uf).setText("")
        activity.findViewById<TextInputEditText>(R.id.complemento).setText("")

        activity.closeKeyboard()
    }
}
