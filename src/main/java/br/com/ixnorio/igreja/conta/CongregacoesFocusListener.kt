/*
 * Runs the given show-options action each time the view gains focus, never on losing it.
 */
package br.com.ixnorio.igreja.conta

import android.view.View

class CongregacoesFocusListener(private val showOpcoes: () -> Unit) :
    View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) showOpcoes()
    }

}
