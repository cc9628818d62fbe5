/*
 * Wires the marital status input once its option list arrives. All three listeners share one
 * show-options action bound to that list, and an optional preselected item is shown and stored. A
 * null list hides the whole input layout instead.
 */
package br.com.ixnorio.igreja.conta

import android.view.View

import br.com.ixnorio.igreja.R

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class EstadoCivilLoadedHandler(val activity: CadastroActivity,
                               val selecionado: ObjetoSpinner?) :
        (List<ObjetoSpinner>?) -> Unit {

    override fun invoke(list: List<ObjetoSpinner>?) {
        if (list != null) {
            val showOpcoes = EstadoCivilShowOpcoes(this, list)
            activity.findViewById<TextInputEditText>(R.id.estadoCivil)
                    .onFocusChangeListener = EstadoCivilFocusListener(showOpcoes)
            activity.findViewById<TextInputLayout>(R.id.estadoCivilLayout)
                    .setOnClickListener(EstadoCivilLayoutClickListener(showOpcoes))
            activity.findViewById<TextInputEditText>(R.id.estadoCivil)
                    .setOnClickListener(EstadoCivilFieldClickListener(showOpcoes))
            // The preselection only fills the text and the activity's id; it does not toggle the
            // marriage fields the way a dialog pick does.
            if (selecionado != null) {
                activity.findViewById<TextInputEditText>(R.id.estadoCivil)
                        .setText(selecionado.descricao)
                activity.estadoCivilEscolhido = selecionado.id
            }
        } else {
            activity.findViewById<TextInputLayout>(R.id.estadoCivilLayout)
                    .visibility = View.GONE
        }
    }
}
