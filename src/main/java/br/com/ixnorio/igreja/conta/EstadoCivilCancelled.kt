/*
 * Hides the keyboard when the marital status dialog is cancelled without a choice.
 */
package br.com.ixnorio.igreja.conta

import android.content.DialogInterface

class EstadoCivilCancelled(val parent: EstadoCivilAlertBuilder) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        parent.parent.parent.activity.closeKeyboard()
    }
}
