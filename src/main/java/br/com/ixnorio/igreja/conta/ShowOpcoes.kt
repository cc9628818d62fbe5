/*
 * Shows a picker of child counts for the registration form, writes the choice into the count
 * field, and toggles the child entry controls. The count already stored on the optional user sets
 * the threshold, and the keyboard is closed whether a value is picked or the picker is cancelled.
 */
package br.com.ixnorio.igreja.conta

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import com.google.android.material.textfield.TextInputEditText
import org.jetbrains.anko.alert

class ShowOpcoes(private val activity: CadastroActivity, private val usuario: Usuario?) : () -> Unit {

    override fun invoke() {
        activity.alert {
            // Items are the strings "0" to "10", and the callback gets the picked string rather
            // than its index.
            items((0..10).toList().map { it.toString() }) { _, selected, _ ->
                activity.findViewById<TextInputEditText>(R.id.qntFilhos).setText(selected)

                // only show the children fields when more children are chosen than already registered
                if ((selected.toIntOrNull() ?: 0) >
                    (usuario?.qtdeFilhos
                        ?: 0)
                ) {
                    // Reached when the pick exceeds the stored count, e.g. 3 against a stored 2; a
                    // null user counts as 0, so any pick above 0 lands here.
                    activity.findViewById<LinearLayout>(R.id.btnAddFilhos).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.btnAddFilhosLabel).visibility = View.VISIBLE
                    activity.findViewById<RecyclerView>(R.id.listaFilhos).visibility = View.VISIBLE
                } else {
                    // Picks at or below the stored count, such as 2 against 2, hide the add button
                    // and its label.
                    activity.findViewById<LinearLayout>(R.id.btnAddFilhos).visibility = View.GONE
                    activity.findViewById<TextView>(R.id.btnAddFilhosLabel).visibility = View.GONE
                }

                activity.closeKeyboard()
            }
            onCancelled { activity.closeKeyboard() }
        }.show()
    }

}
