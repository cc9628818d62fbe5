/*
 * Runs the shared show-options action when the congregation text field is tapped.
 */
package br.com.ixnorio.igreja.conta

import android.view.View

class CongregacoesFieldClickListener(val showOpcoes: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        showOpcoes()
    }
}
