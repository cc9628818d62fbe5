/*
 * Builds a dialog on the activity through CongregacoesAlertBuilder and shows it.
 */
package br.com.ixnorio.igreja.conta

import org.jetbrains.anko.alert

class CongregacoesShowOpcoes(val parent: CongregacoesLoadedHandler) : () -> Unit {
    override fun invoke() {
        parent.activity.alert(CongregacoesAlertBuilder(this)).show()
    }
}
