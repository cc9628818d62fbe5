/*
 * Handles a registration outcome by closing the progress dialog, then showing either a success
 * alert that finishes the activity or an error alert.
 */
package br.com.ixnorio.igreja.conta

import android.app.ProgressDialog
import br.com.ixnorio.igreja.R
import org.jetbrains.anko.alert

class ConfirmarClickedResult(private val activity: CadastroActivity, private val dialog: ProgressDialog) :
    (Boolean, String?) -> Unit {


    override fun invoke(result: Boolean, message: String?) {
        dialog.dismiss()
        if (result) {
            activity.alert(R.string.cadastro_sucesso) {
                positiveButton(android.R.string.ok) { activity.finish() }
                // Finishing on cancel too means the activity closes however the success alert is
                // left.
                onCancelled { activity.finish() }
            }.show()
        } else {
            // A null message falls back to the generic error text.
            activity.alert(message ?: activity.getString(R.string.cadastro_erro)) { positiveButton(android.R.string.ok) { } }.show()
        }
    }
}
