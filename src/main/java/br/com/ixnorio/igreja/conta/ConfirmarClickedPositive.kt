/*
 * Adds a yes-labelled positive button with an empty handler, so pressing it just closes the alert.
 */
package br.com.ixnorio.igreja.conta

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

object ConfirmarClickedPositive : (AlertBuilder<out DialogInterface>) -> Unit {


    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.positiveButton(android.R.string.yes) { }
    }
}
