/*
 * Shows the prayer list screen. It loads prayers through oracaoViewModel and splits them into two
 * RecyclerViews: prayers whose idUsuario equals the stored user id go to recyclerMinhasOracoes,
 * and all others go to recyclerOracoes. Both adapters get the same four lambda fields, which route
 * item actions to opening a prayer, toggling curtirOracao/descurtirOracao, a message dialog and a
 * bottom sheet of options. A missing user or a user id of 0 counts as a visitor, and every action
 * that needs an account shows the login dialog instead. The list is requested again on every
 * onResume.
 */
package br.com.ixnorio.igreja.oracoes

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.api.Response
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.android.synthetic.main.activity_oracoes.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity

class OracoesActivity : BaseActivity() {

    /**
     * Read from a boolean resource on first access, then passed unchanged to both adapters.
     */
    val mostrarOrando by lazy {
        resources.getBoolean(R.bool.mostrar_orando)
    }
    /**
     * Every listener below reads prefs.usuario, so prefs must be assigned before any of them can
     * run.
     */
    internal lateinit var prefs : Prefs
    /**
     * Reassigned each time showEnviarMensagemDialog builds a dialog, so it refers to the latest
     * one, which enviarMensagem dismisses when the send request answers.
     */
    internal lateinit var dialogMensagem: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oracoes)
        // prefs is set before initOracoes and the button checks below, because both read
        // prefs.usuario.
        prefs = Prefs(this)

        // TOOLBAR
        val toolbar : Toolbar = findViewById(R.id.toolbar)
        // Null when the launching Intent has no "titulo" extra.
        val titulo : String? = intent.getStringExtra("titulo")
        initDarkToolbar(toolbar, titulo)

        // Carrega as orações
        initOracoes()

        // The new-prayer button stays visible only when publicar_mural is true and a user is
        // stored; a stored user with id 0 still sees it, and the click handler below handles that
        // case.
        if (resources.getBoolean(R.bool.publicar_mural)) {
            if (prefs.usuario == null) {
                novaOracao.hide()
            }
        } else {
            novaOracao.hide()
        }

        novaOracao.setOnClickListener {
            // Null and 0 both mean not logged in, and the early return skips opening
            // NovaOracaoActivity.
            when (prefs.usuario?.id) {
                null, 0 -> {
                    val msgLogin = getString(R.string.oracao_msg_login)
                    showDialogLogin("Login", msgLogin)
                    return@setOnClickListener
                }
            }

            startActivity<NovaOracaoActivity>()
        }
    }

    internal fun initOracoes() {
        // Blocking spinner that the callback dismisses first, whatever the result.
        val progressOracoes = indeterminateProgressDialog(message = getString(R.string.oracoes_carregando)) {
            setCancelable(false)
        }

        // The callback receives null or a list, and both null and empty end in the failure state
        // at the bottom.
        oracaoViewModel.getOracoes(this) { listaOracoes: List<Oracao>? ->

            progressOracoes.dismiss()

            if (!listaOracoes.isNullOrEmpty()) {
                val listOracoesPublicas: MutableList<Oracao> = mutableListOf()
                val listOracoesPrivadas: MutableList<Oracao> = mutableListOf()

                listaOracoes.forEach {
                    oracao: Oracao ->
                    val idUsuarioOracao : Int = oracao.idUsuario
                    // With no stored user this is null, so no Int id matches and every prayer goes
                    // to the public list; with stored id 7, only prayers with idUsuario 7 become
                    // private.
                    val meuIDUsuario : Int? = prefs.usuario?.id

                    // Caso a oração seja minha, ela fica em oracoesPrivadas, caso contrário, ficará em oracoesPublicas
                    if (idUsuarioOracao == meuIDUsuario) {
                        listOracoesPrivadas.add(oracao)
                    } else {
                        listOracoesPublicas.add(oracao)
                    }

                }

                // A label is made VISIBLE only when its resource flag is true and is hidden only
                // in the else branch or in the failure state, so with the flag false it keeps its
                // current visibility.
                if (listOracoesPrivadas.isNotEmpty()) {
                    // Label Orações Privadas
                    if (resources.getBoolean(R.bool.mostrar__label_orando_privada)) {
                        labelOracoesPrivadas.visibility = View.VISIBLE
                    }

                    // Minhas orações
                    recyclerMinhasOracoes.visibility = View.VISIBLE
                    recyclerMinhasOracoes.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                    // A new adapter is built on every load, and the second argument is true when
                    // the user is missing or has id 0.
                    recyclerMinhasOracoes.adapter = OracaoAdapter(
                        this,
                        (prefs.usuario?.id ?: 0) == 0, // usuário é visitante
                        listOracoesPrivadas,
                        mostrarOrando,
                        showOracao,
                        queroOrar,
                        showEnviarMensagemDialog,
                        opcoesClicked
                    )
                } else {
                    recyclerMinhasOracoes.visibility = View.GONE
                    labelOracoesPrivadas.visibility = View.GONE
                }

                // Same handling as the private list, for prayers owned by other users.
                if (listOracoesPublicas.isNotEmpty()) {
                    // Label Orações Públicas
                    if (resources.getBoolean(R.bool.mostrar__label_orando_publica)) {
                        labelOracoesPublicas.visibility = View.VISIBLE
                    }

                    // Orações Públicas
                    recyclerOracoes.visibility = View.VISIBLE
                    recyclerOracoes.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                    recyclerOracoes.adapter = OracaoAdapter(
                        this,
                        (prefs.usuario?.id ?: 0) == 0, // usuário é visitante
                        listOracoesPublicas,
                        mostrarOrando,
                        showOracao,
                        queroOrar,
                        showEnviarMensagemDialog,
                        opcoesClicked
                    )
                } else {
                    recyclerOracoes.visibility = View.GONE
                    labelOracoesPublicas.visibility = View.GONE
                }

                Log.v("meuID", prefs.usuario?.id.toString())
                // Hides a failure message left over from an earlier empty load.
                msgFail.visibility = View.GONE
                // Leaves only the lambda, which skips the failure state below.
                return@getOracoes
            }

            // Reached only for a null or empty result, so only the failure message remains
            // visible.
            msgFail.visibility = View.VISIBLE
            recyclerMinhasOracoes.visibility = View.GONE
            recyclerOracoes.visibility = View.GONE
            labelOracoesPrivadas.visibility = View.GONE
            labelOracoesPublicas.visibility = View.GONE
        }
    }

    /* Adapter Listeners */
    private val showOracao : (Int) -> Unit = { oracaoID ->
        Prefs(this).onCLickID = oracaoID
        startActivity<OracaoActivity>()
        Log.d("oracaoActivity", oracaoID.toString())
    }
    
    /**
     * The Boolean picks the request: true calls curtirOracao and false calls descurtirOracao; both
     * responses are ignored and the list is not reloaded.
     */
    private val queroOrar : (Int, Boolean) -> Unit = { oracaoID: Int, orando: Boolean ->
        when (val idUsuario: Int? = prefs.usuario?.id) {
            null, 0 -> {
                val msgLogin = getString(R.string.oracao_msg_login)
                showDialogLogin("Login", msgLogin)
            }
            else -> {
                if (orando) {
                    oracaoViewModel.curtirOracao(this, oracaoID, idUsuario) { response ->
                        // just nothing
                    }
                } else {
                    oracaoViewModel.descurtirOracao(this, oracaoID, idUsuario) { response ->
                        // just nothing
                    }
                }
            }
        }
    }

    /**
     * Builds a new dialog from dialog_enviar_mensagem on each call, with a title naming nomePessoa
     * and the name field filled from the stored user.
     */
    private val showEnviarMensagemDialog : (Int, String) -> Unit = {
        oracaoID: Int, nomePessoa : String ->
        when (prefs.usuario?.id) {
            null, 0 -> {
                val msgLogin = getString(R.string.oracao_msg_login)
                showDialogLogin("Login", msgLogin)
            }
            else -> {
                val builder = AlertDialog.Builder(this)
                val inflater = layoutInflater
                val layout = inflater.inflate(R.layout.dialog_enviar_mensagem, null)
                builder.setView(layout)

                val infoApoio: TextView = layout.findViewById(R.id.info_apoio)
                val inputNome: EditText = layout.findViewById(br.com.ixnorio.guara.R.id.nome)
                val inputMensagem: EditText = layout.findViewById(R.id.mensagem)
                val close: ImageView = layout.findViewById(R.id.close)

                infoApoio.text = getString(R.string.oracao_msg_titulo, nomePessoa)
                // The !! cannot meet null here because the when has already excluded a missing
                // user.
                inputNome.setText(prefs.usuario!!.nome)
                inputMensagem.requestFocus()

                close.setOnClickListener(ShowEnviarMensagemCloseListener(this))

                val btnEnviar: Button = layout.findViewById(br.com.ixnorio.guara.R.id.btnEnviar)
                btnEnviar.setOnClickListener {
                    // The checks run in order, so an empty name is reported before an empty
                    // message and each click shows at most one toast; text made only of spaces is
                    // not empty and passes.
                    when {
                        inputNome.text.toString().isEmpty() -> {
                            val toastNomeEmpty = Toast.makeText(this, R.string.oracao_msg_nome_empty, Toast.LENGTH_SHORT)
                            toastNomeEmpty.show()
                        }
                        inputMensagem.text.toString().isEmpty() -> {
                            val toastTextoEmpty = Toast.makeText(this, R.string.oracao_msg_texto_empty, Toast.LENGTH_SHORT)
                            toastTextoEmpty.show()
                        }
                        else -> {
                            // The dialog stays open here, and enviarMensagem closes it once the
                            // request answers.
                            enviarMensagem(oracaoID, inputMensagem.text.toString())
                        }
                    }
                }

                // Storing the dialog in the field lets enviarMensagem reach it from its callback
                // later.
                dialogMensagem = builder.create()
                dialogMensagem.setCancelable(true)
                dialogMensagem.show()
            }
        }
    }

    /**
     * Builds a bottom sheet each time; both button listeners receive the sheet, and the delete
     * listener also receives the prayer and this activity.
     */
    private val opcoesClicked : (Oracao) -> Unit = { oracao: Oracao ->
        info("opcoes clicked")

        val dialog = BottomSheetDialog(this)
        val viewDialog: View = layoutInflater.inflate(R.layout.dialog_opcoes_oracao, null)
        viewDialog.findViewById<Button>(R.id.btnCancelar).setOnClickListener(OpcoesCancelarListener(dialog))
        viewDialog.findViewById<Button>(R.id.btnExcluir).setOnClickListener(OpcoesExcluirListener(this, oracao, dialog))
        dialog.setContentView(viewDialog)
        dialog.show()
    }

    /**
     * Repeats the visitor check, so the !! on prefs.usuario below cannot meet a null user.
     */
    internal fun enviarMensagem(oracaoID: Int, mensagem: String) {
        when (prefs.usuario?.id) {
            null, 0 -> {
                val msgLogin = getString(R.string.oracao_msg_login)
                showDialogLogin("Login", msgLogin)
            }
            else -> {
                val progressOracoes = indeterminateProgressDialog(message = getString(R.string.oracao_msg_enviando)) {
                    setCancelable(false)
                }
                oracaoViewModel.enviarMensagem(this, oracaoID, prefs.usuario!!.id, mensagem) {
                    mensagemEnviadaResponse : Response ->
                    progressOracoes.dismiss()
                    Log.d("statusMensagem", "enviado ${mensagemEnviadaResponse.code}")
                    // The message dialog is closed whatever the outcome, so the typed text is
                    // discarded on an error as well.
                    if (dialogMensagem.isShowing) {
                        dialogMensagem.dismiss()
                    }

                    // Success needs both code 200 and status true; code 200 with status false
                    // shows the error toast.
                    if (mensagemEnviadaResponse.code == 200 && mensagemEnviadaResponse.status) {
                        val toastSucessoEnviado = Toast.makeText(this, R.string.oracao_msg_sucesso, Toast.LENGTH_SHORT)
                        toastSucessoEnviado.show()
                    } else {
                        val toastErroEnviado = Toast.makeText(this, R.string.oracao_msg_erro, Toast.LENGTH_SHORT)
                        toastErroEnviado.show()
                    }
                }
            }
        }
    }

    /**
     * Requests the list again each time the screen returns, for example after NovaOracaoActivity
     * or OracaoActivity closes, so the shown prayers reflect the latest server data.
     */
    override fun onResume() {
        super.onResume()
        initOracoes()
    }
}
