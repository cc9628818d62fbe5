/*
 * Reacts to a congregation picked from the dialog by copying its name into the field and storing
 * the object on the activity.
 */
package br.com.ixnorio.igreja.conta

import android.content.DialogInterface

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.congregacao.Congregacao

import com.google.android.material.textfield.TextInputEditText

class CongregacaoSelected(val parent: CongregacoesAlertBuilder) : (DialogInterface, Congregacao, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, congregacao: Congregacao, index: Int) {
        // The activity is three parent hops away: alert builder, then show-options action, then
        // loaded handler.
        parent.parent.parent.activity.findViewById<TextInputEditText>(R.id.congregacao).setText(congregacao.nome)
        parent.parent.parent.activity.congregacaoEscolhida = congregacao
        parent.parent.parent.activity.closeKeyboard()
    }
}
