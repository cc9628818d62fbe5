/*
 * Lets the given ProgressDialog be cancelled, as a setup function.
 */
package br.com.ixnorio.igreja.eventos

import android.app.ProgressDialog

object FazerCompraPicPayDialogSetup : (ProgressDialog) -> Unit {
    override fun invoke(dialog: ProgressDialog) {
        dialog.setCancelable(true)
    }
}
