/*
 * Applies a marital status picked from the dialog. It shows the description, stores the id on the
 * activity, toggles the marriage field and its layout, and hides the keyboard.
 */
package br.com.ixnorio.igreja.conta

import android.content.DialogInterface
import android.view.View

import br.com.ixnorio.igreja.R

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class EstadoCivilSelected(val parent: EstadoCivilAlertBuilder) : (DialogInterface, ObjetoSpinner, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, spinner: ObjetoSpinner, index: Int) {
        parent.parent.parent.activity.findViewById<TextInputEditText>(R.id.estadoCivil).setText(spinner.descricao)
        parent.parent.parent.activity.estadoCivilEscolhido = spinner.id
        // The stored id is converted to Int and compared with 1. An id of 1 shows both marriage
        // views; any other value hides them with GONE, so they take no space.
        if (parent.parent.parent.activity.estadoCivilEscolhido.toInt() == 1) {
            parent.parent.parent.activity.findViewById<TextInputEditText>(R.id.casamento).visibility = View.VISIBLE
            parent.parent.parent.activity.findViewById<TextInputLayout>(R.id.casamento_layout).visibility = View.VISIBLE
        } else {
            parent.parent.parent.activity.findViewById<TextInputEditText>(R.id.casamento).visibility = View.GONE
            parent.parent.parent.activity.findViewById<TextInputLayout>(R.id.casamento_layout).visibility = View.GONE
        }
        parent.parent.parent.activity.closeKeyboard()
    }
}
