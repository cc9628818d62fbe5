/*
 * Runs the given show-options action when its view gains focus, not when it loses focus.
 */
package br.com.ixnorio.igreja.conta

import android.view.View

class OcupacaoFocusListener(val showOpcoes: () -> Unit) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) showOpcoes()
    }
}
