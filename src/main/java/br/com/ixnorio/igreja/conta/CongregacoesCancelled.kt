/*
 * Hides the keyboard when the congregation dialog is cancelled, reaching the activity through
 * three parent links.
 */
package br.com.ixnorio.igreja.conta

import android.content.DialogInterface

class CongregacoesCancelled(val parent: CongregacoesAlertBuilder) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        parent.parent.parent.activity.closeKeyboard()
    }

}
