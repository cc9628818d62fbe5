/*
 * Fills the congregation dialog with the activity's loaded list and wires its pick and cancel
 * callbacks.
 */
package br.com.ixnorio.igreja.conta

import android.content.DialogInterface

import org.jetbrains.anko.AlertBuilder

class CongregacoesAlertBuilder(val parent: CongregacoesShowOpcoes) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        // Non-null asserted; the loaded handler stores a non-empty list before it wires any
        // listener that opens this dialog.
        builder.items(parent.parent.activity.congregacoes!!, CongregacaoSelected(this))
        builder.onCancelled(CongregacoesCancelled(this))
    }
}
