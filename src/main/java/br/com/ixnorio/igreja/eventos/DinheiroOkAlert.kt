/*
 * Adds a single OK button to an alert builder. Pressing it runs an empty handler.
 */
package br.com.ixnorio.igreja.eventos

import android.content.DialogInterface

import org.jetbrains.anko.AlertBuilder

internal object DinheiroOkAlert : (AlertBuilder<DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.positiveButton(android.R.string.ok) {}
    }
}
