/*
 * Makes the progress dialog non-cancelable, so the back key cannot dismiss it.
 */
package br.com.ixnorio.igreja.conta

import android.app.ProgressDialog

object AtualizarClickedDialogSetup : (ProgressDialog) -> Unit {


    override fun invoke(dialog: ProgressDialog) {
        dialog.setCancelable(false)
    }
}
