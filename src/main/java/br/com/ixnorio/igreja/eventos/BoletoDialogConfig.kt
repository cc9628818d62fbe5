/*
 * Makes a progress dialog cancelable by the user.
 */
package br.com.ixnorio.igreja.eventos

import android.app.ProgressDialog

internal object BoletoDialogConfig : (ProgressDialog) -> Unit {

    override fun invoke(dialog: ProgressDialog) {
        dialog.setCancelable(true)
    }
}
