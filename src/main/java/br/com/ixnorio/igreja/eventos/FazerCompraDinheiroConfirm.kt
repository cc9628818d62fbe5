package br.com.ixnorio.igreja.eventos

import android.app.Activity.RESULT_OK
import android.content.DialogInterface
import android.view.View

/**
 * "Entendi" on the cash/transfer instructions dialog: closes it and finishes the payment screen
 * with RESULT_OK, as cancelling the dialog (DinheiroAlert) does.
 */
class FazerCompraDinheiroConfirm(
        private val handler: FazerCompraDinheiroHandler,
        private val dialog: DialogInterface) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        handler.activity.setResult(RESULT_OK)
        handler.activity.finish()
    }
}
