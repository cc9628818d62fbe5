package br.com.ixnorio.igreja.eventos

import android.app.ProgressDialog

/**
 * Makes the given ProgressDialog non-cancelable, so it stays until dismissed in code.
 */
object GetCartoesUsuarioDialogSetup : (ProgressDialog) -> Unit {
    override fun invoke(dialog: ProgressDialog) {
        dialog.setCancelable(false)
    }
}
