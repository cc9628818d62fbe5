/*
 * A dialog that lets the user change the holder name on one ticket. It must be built with
 * getInstance, which sets the ingresso that onViewCreated reads for the event title and the
 * current name, and also sets the onFinish callback. Confirming an empty name only shows a toast.
 * Otherwise a progress dialog stays up while EventoViewModel.editarUtilizadorIngresso runs. Its
 * Boolean result then either passes the new name to onFinish and closes the dialog, or shows an
 * error toast and leaves the dialog open for another try.
 */
package br.com.ixnorio.igreja.eventos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputEditText

import br.com.ixnorio.igreja.R

import org.jetbrains.anko.indeterminateProgressDialog

class EditarUtilizadorFragment : DialogFragment() {

    private lateinit var eventoViewModel: EventoViewModel
    lateinit var ingresso: Ingresso
    /**
     * Defaults to a no-op; getInstance replaces it with the caller's callback, which receives the
     * saved name.
     */
    private var onFinish: (String) -> Unit = {}

    companion object {
        fun getInstance(
            ingresso: Ingresso,
            onFinish: (String) -> Unit
        ):
            EditarUtilizadorFragment {
                val fragment = EditarUtilizadorFragment()
                fragment.ingresso = ingresso
                fragment.onFinish = onFinish
                return fragment
            }
    }

    override fun onStart() {
        super.onStart()
        // Makes the dialog full width and only as tall as its content; the window exists once the
        // dialog is started.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model is scoped to this fragment, so it lasts only as long as this dialog.
        eventoViewModel = ViewModelProviders.of(this).get(EventoViewModel::class.java)
        return inflater.inflate(R.layout.fragment_editar_utilizador, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tituloEvento).text = ingresso.evento?.nome
        requireView().findViewById<TextInputEditText>(R.id.nome).setText(ingresso.utilizador)

        requireView().findViewById<Button>(R.id.btnConfirmar).setOnClickListener {
            btnConfirmarClicked(requireView().findViewById<TextInputEditText>(R.id.nome).text.toString())
        }

        requireView().findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }

    private fun btnConfirmarClicked(nome: String) {
        // Only a truly empty field is rejected; a name made of spaces is sent as typed.
        if (nome.isEmpty()) {
            activity?.let {
                Toast.makeText(it, R.string.evento_utilizador_nome_empty, Toast.LENGTH_SHORT).show()
            }
        } else {
            // If the fragment has no activity, no progress dialog is shown, and the safe call on
            // dismiss below allows for that.
            val progress = activity?.indeterminateProgressDialog(R.string.evento_utilizador_loading)

            eventoViewModel.editarUtilizadorIngresso(
                ingresso.id,
                nome
            ) {
                progress?.dismiss()
                // it is the view model's success flag; on failure the typed name stays in the
                // field.
                if (it) {
                    onFinish(nome)
                    dismiss()
                } else {
                    activity?.let {
                        Toast.makeText(it, R.string.evento_utilizador_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

}
