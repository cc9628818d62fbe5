/*
 * Opens the congregation choices when the surrounding input layout is clicked.
 */
package br.com.ixnorio.igreja.conta

import android.view.View

class CongregacoesLayoutClickListener(val showOpcoes: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        showOpcoes()
    }
}
