/*
 * Makes the progress dialog non-cancelable, so the user cannot cancel it away.
 */
package br.com.ixnorio.igreja.conta

import android.app.ProgressDialog

object ConfirmarClickedDialogSetup : (ProgressDialog) -> Unit {


    override fun invoke(dialog: ProgressDialog) {
        dialog.setCancelable(false)
    }
}
