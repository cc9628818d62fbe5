/*
 * Shows a dialog for registering a visitor's name, email and phone, and passes the typed values to
 * a caller-supplied callback. The layout is inflated when the object is built, and the input and
 * button views are looked up from it on first use. Calling configuraAdicao attaches both button
 * listeners, then builds and shows the Anko alert. The dialog handle is kept so either button can
 * close it.
 */
package br.com.ixnorio.igreja.celula

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.Prefs
import org.jetbrains.anko.alert

class AdicionaVisitanteDialog(val context: Context) {

    var dialog: DialogInterface? = null

    private val prefs = Prefs(context)

    /**
     * Inflated once in the constructor, so every lazy field below searches this same view tree.
     */
    val viewCriada = criaLayout()
    val campoNome by lazy { viewCriada.findViewById<EditText>(R.id.editTextNome) }
    val campoEmail by lazy { viewCriada.findViewById<EditText>(R.id.editTextEmail) }
    val campoTelefone by lazy { viewCriada.findViewById<EditText>(R.id.editTextTelefone) }
    val botaoRegistrar by lazy { viewCriada.findViewById<Button>(R.id.botaoRegistrar) }
    val botaoCancelar by lazy { viewCriada.findViewById<ImageButton>(R.id.botaoCancela) }


    /**
     * Listeners are attached before the dialog is shown, so the buttons already work when it
     * appears.
     */
    fun configuraAdicao(
        callback: (nome: String, email: String, telefone: String) -> Unit
    ) {
        configuraClicaveis(callback)
        iniciaDialog()
    }

    private fun iniciaDialog() {
        dialog = context.alert {
            customView = viewCriada
        }.show()
    }

    private fun configuraClicaveis(
        callback: (nome: String, email: String, telefone: String) -> Unit
    ) {
        configuraRegistrar(callback)
        configuraCancelar()
    }

    private fun configuraCancelar() {
        // Uses a safe call because dialog stays null until iniciaDialog has stored the shown
        // alert.
        botaoCancelar.setOnClickListener { dialog?.dismiss() }
    }

    private fun configuraRegistrar(
        callback: (nome: String, email: String, telefone: String) -> Unit
    ) {
        botaoRegistrar.setOnClickListener {
            // Passes the raw text of each field, so an untouched field reaches the callback as an
            // empty string.
            callback(campoNome.text.toString(), campoEmail.text.toString(), campoTelefone.text.toString())
            dialog?.dismiss()
        }
    }


    /**
     * No parent is given, so the root view is returned without being attached to anything.
     */
    private fun criaLayout(): View =
        LayoutInflater.from(context).inflate(R.layout.dialog_add_visitante, null)


}
