/*
 * Opens the options when the view gains focus; losing focus does nothing.
 */
package br.com.ixnorio.igreja.conta

import android.view.View

class SpinnerFocusListener(private val showOpcoes: () -> Unit) :
    View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            showOpcoes()
        }
    }

}
