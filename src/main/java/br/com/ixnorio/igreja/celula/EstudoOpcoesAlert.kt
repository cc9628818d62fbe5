/*
 * Builds the study-picker dialog. When a list is given, each study becomes one item, and picking
 * one fills the study subject field with its descricao and stores its id, which must be non-null,
 * in the shared estudoEscolhido. With a null list, no items are added.
 */
package br.com.ixnorio.igreja.celula

import android.content.DialogInterface

import br.com.ixnorio.igreja.R

import com.google.android.material.textfield.TextInputEditText

import org.jetbrains.anko.AlertBuilder

internal class EstudoOpcoesAlert(private val fragment: ReportarReuniaoInformacoesFragment,
                                    private val lista: List<EstudoReportarReuniao>?)
    : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        if(lista != null) {
            alert.items(lista) { _, estudo, _ ->
                fragment.requireView().findViewById<TextInputEditText>(R.id.campoAssuntoEstudo).setText(estudo.descricao)
                ReportarReuniaoInformacoesFragment.estudoEscolhido = estudo.id!!
            }
        }
    }
}
