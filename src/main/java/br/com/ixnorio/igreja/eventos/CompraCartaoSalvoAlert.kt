/*
 * Fills an alert builder with a prebuilt custom view and adds no buttons or cancel handling.
 */
package br.com.ixnorio.igreja.eventos

import android.content.DialogInterface
import android.view.View

import org.jetbrains.anko.AlertBuilder

internal class CompraCartaoSalvoAlert(private val view: View) :
        (AlertBuilder<DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.customView = view
    }
}
