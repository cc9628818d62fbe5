/*
 * Opens the options on every click of the field it is attached to.
 */
package br.com.ixnorio.igreja.conta

import android.view.View

class SpinnerFieldClickListener(private val showOpcoes: () -> Unit) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        showOpcoes()
    }

}
