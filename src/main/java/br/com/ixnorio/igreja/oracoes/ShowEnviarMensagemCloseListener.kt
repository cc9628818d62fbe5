package br.com.ixnorio.igreja.oracoes

import android.view.View

/**
 * The close button of the message dialog of the prayer wall.
 */
internal class ShowEnviarMensagemCloseListener(private val activity: OracoesActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.dialogMensagem.dismiss()
    }
}
