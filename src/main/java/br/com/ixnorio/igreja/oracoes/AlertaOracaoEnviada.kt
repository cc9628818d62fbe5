/*
 * Builds the result dialog for a prayer request: both the OK button and cancelling the dialog
 * finish the owning activity.
 */
package br.com.ixnorio.igreja.oracoes

import android.content.DialogInterface

import org.jetbrains.anko.AlertBuilder

internal class AlertaOracaoEnviada(private val activity: PedidoOracaoActivity): (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.positiveButton(android.R.string.ok) { activity.finish() }
        builder.onCancelled { activity.finish() }
    }
}
