/*
 * Opens the marital status choices when the surrounding input layout is clicked.
 */
package br.com.ixnorio.igreja.conta

import android.view.View

class EstadoCivilLayoutClickListener(val showOpcoes: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        showOpcoes()
    }
}
