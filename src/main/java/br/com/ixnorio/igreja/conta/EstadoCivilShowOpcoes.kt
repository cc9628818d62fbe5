/*
 * Opens the marital status dialog, keeping the option list for the alert builder to read.
 */
package br.com.ixnorio.igreja.conta

import org.jetbrains.anko.alert

class EstadoCivilShowOpcoes(val parent: EstadoCivilLoadedHandler, val lista: List<ObjetoSpinner>) : () -> Unit {
    override fun invoke() {
        parent.activity.alert(EstadoCivilAlertBuilder(this)).show()
    }
}
