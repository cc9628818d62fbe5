/*
 * Fills the marital status dialog with the list held by its show-options parent and wires the pick
 * and cancel callbacks.
 */
package br.com.ixnorio.igreja.conta

import android.content.DialogInterface

import org.jetbrains.anko.AlertBuilder

class EstadoCivilAlertBuilder(val parent: EstadoCivilShowOpcoes) :
        (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.items(parent.lista,
                EstadoCivilSelected(this))
        builder.onCancelled(EstadoCivilCancelled(this))
    }

}
