/*
 * Makes a progress dialog cancelable by the user and changes nothing else.
 */
package br.com.ixnorio.igreja.eventos

import android.app.ProgressDialog

internal object CartaoSalvoDialogConfig : (ProgressDialog) -> Unit {

    override fun invoke(dialog: ProgressDialog) {
        dialog.setCancelable(true)
    }
}
