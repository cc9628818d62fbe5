package br.com.ixnorio.igreja.conta

import org.jetbrains.anko.alert

import br.com.ixnorio.igreja.conta.ObjetoSpinner as Spinner

/**
 * Each call opens a new dialog over the same loaded list.
 */
class EstadoCivilShowOpcoes(val parent: EstadoCivilLoadedHandler, val lista: List<Spinner>) : () -> Unit {
    override fun invoke() {
        parent.activity.alert(EstadoCivilAlertBuilder(this)).show()
    }
}
