/*
 * Receives the loaded congregation list and stores it on the activity. When the list is non-empty,
 * it reveals the congregation input and sets its hint. It then wires a focus listener and two
 * click listeners, and all three share one show-options action that opens the choice dialog. A
 * null or empty list leaves the input untouched.
 */
package br.com.ixnorio.igreja.conta

import android.util.Log
import android.view.View
import android.widget.ScrollView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.congregacao.Congregacao

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class CongregacoesLoadedHandler(val activity: CadastroActivity) : (List<Congregacao>?) -> Unit {

    override fun invoke(data: List<Congregacao>?) {
        // Null is stored as an empty list, so the check below and later readers of the field see a
        // list rather than null.
        activity.congregacoes = (data ?: emptyList())
        if (!activity.congregacoes.isNullOrEmpty()) {
            if (Log.isLoggable(activity.loggerTag, Log.INFO))
                Log.i(activity.loggerTag, "1 scroll y ${activity.findViewById<ScrollView>(R.id.scroll).y} / scrolll bottom ${activity.findViewById<ScrollView>(R.id.scroll).bottom}")
            activity.findViewById<TextInputLayout>(R.id.congregacaoLayout).visibility = View.VISIBLE
            if (Log.isLoggable(activity.loggerTag, Log.INFO))
                Log.i(activity.loggerTag, "2 scroll y ${activity.findViewById<ScrollView>(R.id.scroll).y} / scrolll bottom ${activity.findViewById<ScrollView>(R.id.scroll).bottom}")
            if (activity.usuarioViewModel.usuario == null)
                // The scroll is queued on the scroll view rather than run now, and happens only
                // when the view model holds no user.
                activity.findViewById<ScrollView>(R.id.scroll).post(CongregacoesScrollRunnable(activity))
            activity.findViewById<TextInputLayout>(R.id.congregacaoLayout).hint = activity.termoCongregacao.toUpperCase()
            // One action instance is shared by the focus listener and both click listeners, so
            // each of them opens the same dialog.
            val showOpcoes = CongregacoesShowOpcoes(this)
            activity.findViewById<TextInputEditText>(R.id.congregacao)
                    .onFocusChangeListener = CongregacoesFocusListener(showOpcoes)
            activity.findViewById<TextInputLayout>(R.id.congregacaoLayout)
                    .setOnClickListener(CongregacoesLayoutClickListener(showOpcoes))
            activity.findViewById<TextInputEditText>(R.id.congregacao)
                    .setOnClickListener(CongregacoesFieldClickListener(showOpcoes))
        }
    }

}
