/*
 * Collects an address in a form, fills it from an existing address or a postal-code lookup, and
 * saves it through usuarioViewModel. onCreate loads the intent address, which also loads the
 * country list and wires the country picker and the postal-code focus listener; the confirm button
 * then sends the five field values to cadastraEndereco. The chosen country lives in paisEscolhido,
 * which the picker classes in this package write and both the lookup and the save read, while
 * enderecoAnterior decides between updating and creating.
 */
package br.com.ixnorio.igreja.conta

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.api.ApiCep
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Mask
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initToolbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Edits an existing address when the "endereco" extra is present and otherwise creates a new one,
 * both through usuarioViewModel.
 */
class CadastroEnderecoActivity : BaseActivity() {
    /**
     * Set from the initial address once the country list loads, or by PaisItemSelected; its codigo
     * picks the lookup service and its id is sent on save.
     */
    var paisEscolhido: ObjetoSpinnerPais? = null
    /**
     * Non-null only when the intent carried an address; its id turns the save into an update.
     */
    var enderecoAnterior: EnderecoUsuario? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cadastro_endereco)

        initToolbar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.cadastro_titulo))

        // Must run after setContentView, since it writes into the form views and wires the country
        // and postal-code listeners.
        getEnderecoExtra()

        findViewById<Button>(R.id.btnConfirmar).setOnClickListener {
            cadastraEndereco(
                findViewById<TextInputEditText>(R.id.endereco).text.toString(),
                findViewById<TextInputEditText>(R.id.complemento).text.toString(),
                findViewById<TextInputEditText>(R.id.cidade).text.toString(),
                findViewById<TextInputEditText>(R.id.uf).text.toString(),
                findViewById<TextInputEditText>(R.id.cep).text.toString()
            )

            // Runs right after the save is started, so it logs the stored user's addresses before
            // the asynchronous save callback has run.
            val prefs = Prefs(this)
            Log.d("tryEndereco", "enderecos${prefs.usuario?.enderecos}")
        }

        // Applies the eight-character mask to the postal code as the user types.
        findViewById<TextInputEditText>(R.id.cep).addTextChangedListener(Mask("########", findViewById<TextInputEditText>(R.id.cep)))
    }

    private fun getEnderecoExtra() {
        if (intent.hasExtra("endereco")) {
            enderecoAnterior = intent.getSerializableExtra("endereco") as EnderecoUsuario
            enderecoAnterior?.also {
                findViewById<TextInputEditText>(R.id.cep).setText(it.codigoPostal ?: "")
                findViewById<TextInputEditText>(R.id.endereco).setText(it.logradouro)
                findViewById<TextInputEditText>(R.id.complemento).setText(it.complemento ?: "")
                findViewById<TextInputEditText>(R.id.cidade).setText(it.cidade ?: "")
                findViewById<TextInputEditText>(R.id.uf).setText(it.estado ?: "")
                // Passes the stored country so it is shown and chosen once the list arrives; a new
                // address passes null and leaves the country empty.
                selecionaPais(it.pais)
            }
        } else {
            selecionaPais(null)
        }
    }

    fun selecionaPais(selecionado: ObjetoSpinnerPais?) {
        // The list comes back in a callback; a null list leaves the country control without a
        // click handler and nothing preselected.
        usuarioViewModel.getPais {
            it?.also { lista ->
                fun showOpcoes() {
                    alert(PaisOpcoesBuilder(this, lista)).show()
                }
                // Both the layout and the inner field open the dialog, so a tap anywhere on the
                // country control shows it.
                findViewById<TextInputLayout>(R.id.paisLayout).setOnClickListener { showOpcoes() }
                findViewById<TextInputEditText>(R.id.pais).setOnClickListener { showOpcoes() }

                info("selecionado = $selecionado")
                selecionado?.also {
                    findViewById<TextInputEditText>(R.id.pais).setText(it.nome)
                    paisEscolhido = it
                }
            }
        }

        info("seleciona pais")

        // Fires on both gaining and losing focus, so a non-blank code is looked up each time focus
        // moves in or out, with the country known at that moment.
        findViewById<TextInputEditText>(R.id.cep).setOnFocusChangeListener { _, _ ->
            info("cep focus change ${paisEscolhido?.codigo}")
            val cep = findViewById<TextInputEditText>(R.id.cep)
            cep.text?.also {
                if (!it.isBlank()) {
                    buscaCEP(paisEscolhido?.codigo, cep.text.toString())
                }
            }
        }
    }

    /**
     * Only the Brazil and US codes start a lookup; any other country does nothing. Results arrive
     * asynchronously and overwrite street, city and state for Brazil but only city and state for
     * the US, while failures are only printed.
     */
    fun buscaCEP(pais: String?, cep: String) {
        val api = ApiCep.create(pais)

        if (pais == ObjetoSpinnerPais.PAIS_BRASIL) {
            api.getCepBR(cep).enqueue(object : Callback<ResponseEndereco> {
                override fun onFailure(call: Call<ResponseEndereco>, t: Throwable) {
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<ResponseEndereco>,
                    response: Response<ResponseEndereco>
                ) {
                    response.body()?.also {
                        findViewById<TextInputEditText>(R.id.endereco).setText(it.logradouro)
                        findViewById<TextInputEditText>(R.id.cidade).setText(it.localidade)
                        findViewById<TextInputEditText>(R.id.uf).setText(it.uf)
                    }
                }
            })
        } else if (pais == ObjetoSpinnerPais.PAIS_US) {
            api.getCepUS(cep).enqueue(object : Callback<ResponseAddress> {
                override fun onFailure(call: Call<ResponseAddress>, t: Throwable) {
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<ResponseAddress>,
                    response: Response<ResponseAddress>
                ) {
                    response.body()?.also {
                        // City and state both come from the first place in the response.
                        findViewById<TextInputEditText>(R.id.cidade).setText(it.places[0].placeName)
                        findViewById<TextInputEditText>(R.id.uf).setText(it.places[0].uf)
                    }
                }
            })
        }
    }

    fun cadastraEndereco(endereco: String, complemento: String, cidade: String, estado: String, cep: String) {
        // With no country chosen, the id sent is an empty string.
        val pais_id = paisEscolhido?.id ?: ""
        // The user can't dismiss the dialog; only the view model callback closes it, on success or
        // failure.
        val dialog = indeterminateProgressDialog(R.string.aguarde) {
            setCancelable(false)
        }

        // also returns the id itself, so the run branch below runs only when there is no previous
        // address or it has no id, creating a new address instead of updating.
        enderecoAnterior?.id?.also {
            usuarioViewModel.atualizarEndereco(it, endereco, complemento, cidade, estado, pais_id, cep, "1") {
                dialog.dismiss()
                if (it) {
                    // The screen closes only on success; on failure it stays open with the entered
                    // values and shows a short error toast.
                    finish()
                } else {
                    Toast.makeText(this, R.string.cadastro_endereco_error, Toast.LENGTH_SHORT).show()
                }
            }
        } ?: run {
            usuarioViewModel.cadastrarEndereco(endereco, complemento, cidade, estado, pais_id, cep, "1") {
                dialog.dismiss()
                if (it) {
                    finish()
                } else {
                    Toast.makeText(this, R.string.cadastro_endereco_error, Toast.LENGTH_SHORT).show()
                }
            }
        }

    }
}
