/*
 * Function object that, when invoked, makes a progress dialog non-cancelable.
 */
package br.com.ixnorio.igreja.oracoes

import android.app.ProgressDialog

object OpcoesProgressNotCancelable: (ProgressDialog) -> Unit {
    override fun invoke(dialog: ProgressDialog) {
        dialog.setCancelable(false)
    }
}
