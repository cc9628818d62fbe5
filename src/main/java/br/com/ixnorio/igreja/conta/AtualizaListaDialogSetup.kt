package br.com.ixnorio.igreja.conta

import android.app.ProgressDialog

/**
 * Back key and outside taps cannot cancel the dialog; only dismiss closes it.
 */
object AtualizaListaDialogSetup : (ProgressDialog) -> Unit { // determina se a Janela de progresso ira cancelar ou não

    override fun invoke(dialog: ProgressDialog) {
        dialog.setCancelable(false)
    }
}
