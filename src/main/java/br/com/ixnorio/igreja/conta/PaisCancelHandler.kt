/*
 * Closes the soft keyboard on the address form when the country dialog is cancelled without a
 * choice.
 */
package br.com.ixnorio.igreja.conta

import android.content.DialogInterface

internal class PaisCancelHandler(private val activity: CadastroEnderecoActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialogInterface: DialogInterface) {
        activity.closeKeyboard()
    }
}
