/*
 * Shows a dialog that asks the signed-in user only for the profile data still missing (phone, CPF,
 * birth date) and sends it to UsuarioViewModel.updateUser. onCreateView gets the view model, and
 * onViewCreated adds input masks, hides each field the stored usuario already has, and wires the
 * save and close buttons. On save, the visible fields are read and checked for emptiness, CPF
 * validity and a parseable date. A non-cancelable progress dialog then stays up until the update
 * callback reports the outcome: success runs callbackDadosAtualizados and closes the dialog,
 * failure shows a toast.
 */
package br.com.ixnorio.igreja.conta

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.ViewModelProviders
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.Mask
import br.com.ixnorio.igreja.utils.PhoneInput.MyPhoneInput
import br.com.ixnorio.igreja.utils.getNumeroFormatado
import br.com.ixnorio.igreja.utils.isValidCPF
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import org.jetbrains.anko.indeterminateProgressDialog

class AtualizaDadosFragment : AppCompatDialogFragment() {

    private lateinit var usuarioViewModel: UsuarioViewModel
    /**
     * Defaults to a no-op and is set only in getInstance, so a fragment the system recreates
     * through its no-arg constructor gets the no-op again.
     */
    private var callbackDadosAtualizados:(() -> Unit) = {}

    companion object {
        fun getInstance(gatewayId: Int?, callbackDadosAtualizados:(() -> Unit)): AtualizaDadosFragment {
            val fragment = AtualizaDadosFragment()
            fragment.callbackDadosAtualizados = callbackDadosAtualizados
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model is scoped to this fragment, and initInfoUsuario needs its usuario to be
        // non-null, because the !! there throws otherwise.
        usuarioViewModel = ViewModelProviders.of(this).get(UsuarioViewModel::class.java)
        return inflater.inflate(R.layout.fragment_atualiza_dados, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both helpers read the fragment's view property, which is only set after onCreateView
        // returns, so they cannot run any earlier.
        initMasks()
        initInfoUsuario()
        view.findViewById<Button>(R.id.btnSalvar).setOnClickListener { btnSalvarClicked() }
        view.findViewById<ImageButton>(R.id.btnClose).setOnClickListener { dismiss() }
    }

    private fun initMasks() {
        view?.findViewById<TextInputEditText>(R.id.cpf)?.addTextChangedListener(Mask(
                "###.###.###-##",
                view?.findViewById(R.id.cpf)))

        view?.findViewById<TextInputEditText>(R.id.nascimento)?.addTextChangedListener(Mask(
                "##/##/####",
                view?.findViewById(R.id.nascimento)))
    }

    private fun initInfoUsuario() {
        // A field is hidden (GONE) when the user already has that value. CPF counts as present
        // only if documentos holds an entry of type "CPF", and a null documentos list leaves the
        // CPF field shown.
        val usuario = usuarioViewModel.usuario!!
        if (!usuario.telefone.isNullOrEmpty()) {
            view?.findViewById<MyPhoneInput>(R.id.telefone)?.let { it.visibility = View.GONE }
        }
        if (usuario.documentos?.find {
            it.documentoTipo == "CPF"
        } != null) {
            view?.findViewById<TextInputEditText>(R.id.cpf)?.let { it.visibility = View.GONE }
        }
        if (usuario.dataNascimento != null) {
            view?.findViewById<TextInputEditText>(R.id.nascimento)?.let { it.visibility = View.GONE }
        }
    }

    private fun btnSalvarClicked() {
        // Only the fields shown on screen (View.VISIBLE) are read.
        val telefone = if (view?.findViewById<MyPhoneInput>(R.id.telefone)?.visibility == View.VISIBLE) view?.findViewById<MyPhoneInput>(R.id.telefone)?.phoneNumber?.getNumeroFormatado() ?: "" else ""
        val cpf = if (view?.findViewById<TextInputEditText>(R.id.cpf)?.visibility == View.VISIBLE) Mask.unmask(view?.findViewById<TextInputEditText>(R.id.cpf)?.text.toString()) else ""
        // Three states: "" means the field is hidden, null means the typed text failed to parse,
        // and anything else is the converted date.
        var dataNasc: String? = ""
        if (view?.findViewById<TextInputEditText>(R.id.nascimento)?.visibility == View.VISIBLE) {
            // Converts the typed dd/MM/yyyy date to yyyy-MM-dd; null when it cannot be parsed
            try {
                val inputFormat = SimpleDateFormat("yyyy-MM-dd")
                val outputFormat = SimpleDateFormat("dd/MM/yyyy")
                // For example, "05/03/1990" is parsed by outputFormat and written as "1990-03-05".
                // SimpleDateFormat is lenient by default, so "32/01/1990" rolls over to 1990-02-01
                // instead of failing.
                dataNasc = inputFormat.format(outputFormat.parse(view?.findViewById<TextInputEditText>(R.id.nascimento)?.text.toString()))
            } catch (e:Exception) {
                e.printStackTrace()
                dataNasc = null
            }
        }



        // A null dataNasc counts as length 0, so an unparseable date is rejected here with the
        // empty-field message. A converted yyyy-MM-dd date is exactly 10 characters long.
        if (view?.findViewById<MyPhoneInput>(R.id.telefone)?.visibility == View.VISIBLE && telefone.isNullOrEmpty() ||
                view?.findViewById<TextInputEditText>(R.id.cpf)?.visibility == View.VISIBLE && cpf.isNullOrEmpty() ||
                view?.findViewById<TextInputEditText>(R.id.nascimento)?.visibility == View.VISIBLE && (dataNasc?.length ?: 0) < 10) {
            context?.let {
                Toast.makeText(it, R.string.evento_atualiza_empty, Toast.LENGTH_SHORT).show()
            }
            return
        }

        // Validation runs on the unmasked CPF text, and only after the emptiness check above has
        // passed.
        if (view?.findViewById<TextInputEditText>(R.id.cpf)?.visibility == View.VISIBLE && !cpf.isValidCPF()) {
            context?.let {
                Toast.makeText(it, R.string.evento_atualiza_cpf_empty, Toast.LENGTH_SHORT).show()
            }
            return
        }
        if (view?.findViewById<TextInputEditText>(R.id.nascimento)?.visibility == View.VISIBLE && dataNasc == null) {
            context?.let {
                Toast.makeText(it, R.string.evento_atualiza_empty, Toast.LENGTH_SHORT).show()
            }
            return
        }

        // With no context there is no progress dialog, which is why the callback dismisses it with
        // ?.
        val dialogView = context?.indeterminateProgressDialog(message = R.string.conta_atualizando) {
            setCancelable(false)
        }

        // By this point a visible date can no longer be null, so the "" fallback only applies when
        // the field is hidden. Hidden phone and CPF fields are also sent as "".
        usuarioViewModel.updateUser(telefone, dataNasc ?: "", cpf) {
            dialogView?.dismiss()
            if (it) {
                // The caller is notified before the dialog closes itself.
                callbackDadosAtualizados()
                dismiss()
            } else {
                context?.let {
                    Toast.makeText(it, R.string.conta_atualizar_erro, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
