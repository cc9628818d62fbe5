package br.com.ixnorio.igreja.oracoes

import android.app.ProgressDialog

/**
 * Progress dialog setup that makes the dialog non-cancelable.
 */
object OpcoesProgressCancelable: (ProgressDialog) -> Unit {
    override fun invoke(p1: ProgressDialog) {
        p1.setCancelable(false)
    }
}
