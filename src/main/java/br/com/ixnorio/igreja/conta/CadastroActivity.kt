package br.com.ixnorio.igreja.conta

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert

class CadastroActivity {
    /**
     * Wires the occupation field once the list arrives; a null list leaves the field without
     * listeners and skips the preselection.
     */
    inner class OcupacaoCallback(private val selecionado: ObjetoSpinner?) : (List<ObjetoSpinner>?) -> Unit {

        override fun invoke(ocupacoes: List<ObjetoSpinner>?) {
            ocupacoes?.let { ocupacoes ->
                val seleciona: () -> Unit = {
                    alert {
                        items(ocupacoes) { dialog, ocupacao, which ->
                            val ocupacaoEditText =
                                findViewById<TextInputEditText>(R.id.ocupacao)
                            ocupacaoEditText.setText(ocupacao.descricao)
                            // The chosen id is what gets kept; the text in the field is only for
                            // display.
                            ocupacaoEscolhida = ocupacao.id
                            closeKeyboard()
                        }
                        onCancelled {
                            // The keyboard is closed on cancel as well as on a pick, since the
                            // picker opens from focus on the text field.
                            closeKeyboard()
                        }
                    }.show()
                }

                val ocupacaoEditText = findViewById<TextInputEditText>(R.id.ocupacao)
                ocupacaoEditText.onFocusChangeListener = OcupacaoFocusListener(seleciona)
                val ocupacaoLayout = findViewById<TextInputLayout>(R.id.ocupacaoLayout)
                ocupacaoLayout.setOnClickListener(OcupacaoLayoutClickListener(seleciona))
                findViewById<TextInputEditText>(R.id.ocupacao).setOnClickListener(
                    OcupacaoClickListener(seleciona)
                )
                // Applied after the listeners are set, so the preselected occupation shows and
                // counts as chosen without opening the picker.
                selecionado?.let { ocupacao ->
                    val ocupacaoEditText =
                        findViewById<TextInputEditText>(R.id.ocupacao)
                    ocupacaoEditText.setText(ocupacao.descricao)
                    ocupacaoEscolhida = ocupacao.id
                }
            }
        }
    }

    object PermissionResultAlert : (AlertBuilder<out DialogInterface>) -> Unit {
        override fun invoke(alert: AlertBuilder<out DialogInterface>) {
            // The OK button has no action of its own; it only closes the alert.
            alert.positiveButton(android.R.string.ok) { /*no op*/ }
        }
    }

    class EnderecoDismissListener(val dialog: BottomSheetDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    inner class EnderecoDeleteListener(
        val enderecoUsuario: EnderecoUsuario,
        val dialog: BottomSheetDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            usuarioViewModel.deletarEndereco(enderecoUsuario.id.toString()) { atualizado: Boolean ->
                if (atualizado) {
                    Toast.makeText(this@CadastroActivity, 
                        R.string.cadastro_atualizar_sucesso,
                        Toast.LENGTH_SHORT
                    ).show()
                    // The empty check reads the view model's user after the refresh; a null user
                    // or null list counts as zero addresses.
                    atualizaLista()
                    // No addresses left: show the add button instead of the list
                    if ((usuarioViewModel.usuario?.enderecos?.size ?: 0) == 0) {
                        findViewById<LinearLayout>(R.id.btnAddEndereco).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.listaEnderecos).visibility = View.GONE
                    }
                } else {
                    Toast.makeText(this@CadastroActivity,
                        R.string.cadastro_atualizar_erro,
                        Toast.LENGTH_SHORT).show()
                }

            }
            // Dismissal does not depend on the result; success or failure is reported only by the
            // toast.
            dialog.dismiss()
        }
    }

    class FilhoDismissListener(val dialog: BottomSheetDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    inner class FilhoDeleteListener(val filho: FilhoUsuario, val dialog: BottomSheetDialog) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            usuarioViewModel.deletarCrianca(filho.id.toString()) { atualizado: Boolean ->
                if (atualizado) {
                    Toast.makeText(this@CadastroActivity, 
                        R.string.cadastro_atualizar_sucesso,
                        Toast.LENGTH_SHORT
                    ).show()
                    atualizaLista()
                    // No children left: hide the list
                    if ((usuarioViewModel.usuario?.criancas?.size ?: 0) == 0) {
                        findViewById<RecyclerView>(R.id.listaFilhos).visibility = View.GONE
                    }
                } else {
                    Toast.makeText(this@CadastroActivity,
                        R.string.cadastro_atualizar_erro,
                        Toast.LENGTH_SHORT).show()
                }

            }
            // Same as the address case: the sheet closes whatever the deletion result.
            dialog.dismiss()
        }
    }

}
