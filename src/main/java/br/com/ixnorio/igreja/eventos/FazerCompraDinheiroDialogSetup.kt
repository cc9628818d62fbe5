/*
 * Lets the given ProgressDialog be cancelled by the user, as a setup function.
 */
package br.com.ixnorio.igreja.eventos

import android.app.ProgressDialog

object FazerCompraDinheiroDialogSetup : (ProgressDialog) -> Unit {
    override fun invoke(dialog: ProgressDialog) {
        dialog.setCancelable(true)
    }
}
