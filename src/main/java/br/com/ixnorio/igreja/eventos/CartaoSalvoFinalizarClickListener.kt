package br.com.ixnorio.igreja.eventos

import android.app.Activity.RESULT_OK
import android.content.DialogInterface
import android.view.View

/**
 * "Finalizar" on the payment-under-analysis dialog: closes it and finishes the payment screen with
 * RESULT_OK, as cancelling the dialog does.
 */
internal class CartaoSalvoFinalizarClickListener(
        private val callback: CartaoSalvoCompraCallback,
        private val dialog: DialogInterface) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        callback.activity.setResult(RESULT_OK)
        callback.activity.finish()
    }
}
