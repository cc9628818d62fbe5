/*
 * Creates or edits a child record for the user. On start it reads an optional "crianca" extra to
 * prefill the fields and the sex selector. The confirm button parses the typed date, turns the
 * chosen sex label into a code and hands everything to usuarioViewModel. It updates when the
 * prefilled record has an id and creates otherwise. sexoEscolhido carries the chosen label from
 * the selector dialog to the save step.
 */
package br.com.ixnorio.igreja.conta

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Mask
import br.com.ixnorio.igreja.utils.initToolbar
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_cadastro_filhos.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

class CadastroFilhosActivity : BaseActivity() {

    /**
     * Record passed in through the intent; null for a new child, and its id decides between update
     * and create.
     */
    var crianca: FilhoUsuario? = null
    /**
     * Display label of the chosen sex, such as "Feminino"; if nothing is picked or prefilled it
     * stays empty and the saved code is "".
     */
    var sexoEscolhido: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cadastro_filhos)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val title = getString(R.string.cadastro_titulo)
        initToolbar(toolbar, title)
        getFilhoExtra()

        btnConfirmar.setOnClickListener {
            btnSalvarClicked(nomeFilho.text.toString(), sobrenomeFilho.text.toString(), observacoesFilho.text.toString(), nascimentoFilho.text.toString())
        }

        // The mask pattern has the same dd/MM/yyyy shape that btnSalvarClicked parses.
        nascimentoFilho.addTextChangedListener(Mask("##/##/####", nascimentoFilho))
    }

    private fun getFilhoExtra() {
        val hasFilho = intent.hasExtra("crianca")
        if (hasFilho) {
            crianca = intent.getSerializableExtra("crianca") as FilhoUsuario
            nomeFilho.setText(crianca?.nome)
            sobrenomeFilho.setText(crianca?.sobrenome ?: "")
            // A null dataNascimento makes format throw, and the catch leaves the field empty.
            val nascimento = try {
                val df = SimpleDateFormat("dd/MM/yyyy")
                df.timeZone = TimeZone.getDefault()
                df.format(crianca?.dataNascimento)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            nascimentoFilho.setText(nascimento)
            observacoesFilho.setText(crianca?.observacoes ?: "")

            configuraSpinnerSexo(crianca?.sexo)
        } else {
            configuraSpinnerSexo(null)
        }
    }

    fun configuraSpinnerSexo(selecionado: String?) {

        val listaSexo = resources.getStringArray(R.array.sexoArray).toList()
        // Opens a dialog listing the sex options and stores the chosen one
        val showOpcoesItens = {
            alert {
                items(listaSexo) { _, escolhido, _ ->
                    findViewById<TextInputEditText>(R.id.sexo).setText(escolhido)
                    sexoEscolhido = escolhido
                    closeKeyboard()
                }
                onCancelled { closeKeyboard() }
            }.show()
        }
        // Focus, a click on the layout and a click on the field all open the same dialog, so it
        // appears however the field is reached.
        sexo.setOnFocusChangeListener { _, hasFocus ->

            if (hasFocus) {
                showOpcoesItens()
            }
        }
        sexoLayout.setOnClickListener {
            showOpcoesItens()
        }
        sexo.setOnClickListener {
            showOpcoesItens()
        }

        if (!selecionado.isNullOrEmpty()) {
            // Assumes the female option comes first in sexoArray: "F" picks index 0, and any other
            // non-empty code picks index 1.
            val index = if (selecionado == "F") 0 else 1
            sexo.setText(listaSexo[index])
            sexoEscolhido = sexo.text.toString()
        }
    }

    fun btnSalvarClicked(nome: String, sobrenome: String, observacoes: String, nascimento: String) {
        var data: Date? = null
        try {
            // An incomplete or unparseable date leaves data null, and the save still proceeds
            // without a birth date.
            data = SimpleDateFormat("dd/MM/yyyy").parse(nascimento)
        } catch (e: Exception) {
        }
        // Accepts the labels in either language, so the code is the same whichever string array
        // the device locale loads.
        val sexoParse = when (sexoEscolhido) {
            "Feminino", "Female" -> "F"
            "Masculino", "Male" -> "M"
            else -> ""
        }
        // Non-cancellable, so input stays blocked until the view model callback dismisses it.
        val dialog = indeterminateProgressDialog(R.string.aguarde) {
            setCancelable(false)
        }
        val id = crianca?.id
        if (id != null) {
            usuarioViewModel.alterarCrianca(id, nome, sobrenome, sexoParse, observacoes, data) {
                dialog.dismiss()
                // On failure the screen stays open with its fields intact, so the user can retry.
                if (it) {
                    finish()
                } else {
                    Toast.makeText(this, R.string.cadastro_filhos_error, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            usuarioViewModel.cadastrarCrianca(nome, sobrenome, sexoParse, observacoes, data) {
                dialog.dismiss()
                if (it) {
                    finish()
                } else {
                    Toast.makeText(this, R.string.cadastro_filhos_error, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
