/*
 * Opens the options whenever the view it is attached to is clicked.
 */
package br.com.ixnorio.igreja.conta

import android.view.View

class SpinnerClickListener(private val showOpcoes: () -> Unit):
    View.OnClickListener {

    override fun onClick(view: View?) {
        showOpcoes()
    }

}
