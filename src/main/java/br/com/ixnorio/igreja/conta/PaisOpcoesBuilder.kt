/*
 * Configures the country dialog for CadastroEnderecoActivity: it lists the countries and sends a
 * pick to PaisItemSelected and a cancel to PaisCancelHandler, both bound to the same activity.
 */
package br.com.ixnorio.igreja.conta

import android.content.DialogInterface

import org.jetbrains.anko.AlertBuilder

internal class PaisOpcoesBuilder(
    private val activity: CadastroEnderecoActivity,
    private val lista: List<ObjetoSpinnerPais>
) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.items(lista, PaisItemSelected(activity))
        builder.onCancelled(PaisCancelHandler(activity))
    }

}
