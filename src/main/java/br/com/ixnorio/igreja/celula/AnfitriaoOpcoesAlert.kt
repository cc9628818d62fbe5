/*
 * Builds the host-picker dialog for the meeting report screen. Each participant becomes one item,
 * and picking one writes the name and surname into the host field. It also stores that user's id,
 * which must be non-null, in the fragment's shared anfitriaoEscolhido.
 */
package br.com.ixnorio.igreja.celula

import android.content.DialogInterface

import br.com.ixnorio.igreja.R

import com.google.android.material.textfield.TextInputEditText

import org.jetbrains.anko.AlertBuilder

internal class AnfitriaoOpcoesAlert(private val fragment: ReportarReuniaoInformacoesFragment,
                                    private val lista: MutableList<Participantes>)
    : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.items(lista) { _, participante, _ ->
            fragment.requireView().findViewById<TextInputEditText>(R.id.anfitriao).setText("${participante.usuario?.nome} ${participante.usuario?.sobrenome}")
            ReportarReuniaoInformacoesFragment.anfitriaoEscolhido = participante.usuario?.id!!
        }
    }
}
