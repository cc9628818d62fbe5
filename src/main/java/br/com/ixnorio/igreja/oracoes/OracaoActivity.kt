/*
 * Shows one prayer request, picked by the id held in Prefs, with its reason, text, author,
 * optional image, comments and praying count, and lets the user comment on it, share it and mark
 * that they pray. onCreate sets up the toolbar and calls initOracao, which blocks the screen with
 * a progress dialog and asks oracaoViewModel for the prayer. The callback fills the views and sets
 * the click listeners for sending, sharing and praying. enviarCurtida and enviarMensagem both
 * treat a missing user, or one with id 0, as not logged in and ask for a login instead of sending.
 */
package br.com.ixnorio.igreja.oracoes

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.Toolbar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.activity_oracao.*
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.share

class OracaoActivity : BaseActivity() {

    /**
     * Set only after a comment is sent, to the local copy that is put at the top of the list.
     */
    private lateinit var mensagemObj: Mensagem
    private lateinit var prefs: Prefs
    /**
     * Kept in a field so onDestroy can dismiss it if the screen closes while the prayer is still
     * loading.
     */
    private var dialog: ProgressDialog? = null
    /**
     * Becomes the loaded prayer's own list when it has comments, so later inserts also change
     * oracao.mensagens. It is rebuilt into a new adapter after each sent comment.
     */
    var mensagens: MutableList<Mensagem> = mutableListOf()
    /**
     * Lazy, so the resource is read only once the activity has its resources, when initCheck first
     * asks for it.
     */
    private val mostrarOrando by lazy { resources.getBoolean(R.bool.mostrar_orando) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oracao)
        prefs = Prefs(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar,getString(R.string.oracao_titulo))

        // The prayer id comes from Prefs, not from the intent extras.
        initOracao(prefs.onCLickID)

        initCheck()
    }

    /**
     * When the flag is false, it hides only the praying label, heart and count.
     */
    private fun initCheck() {
        if(!mostrarOrando){
            textOrando.visibility = View.GONE
            curtiOracao.visibility = View.GONE
            pessoasOrando.visibility = View.GONE
        }
    }


    private fun initOracao(oracaoID: Int) {

        dialog = indeterminateProgressDialog(getString(R.string.oracao_carregando)){
            setCancelable(false)
        }
        // A null prayer shows an error toast and closes the screen. The non-cancelable dialog is
        // dismissed first in both cases, or by onDestroy: an answer that comes after the screen is
        // destroyed (e.g. rotated) is dropped.
        oracaoViewModel.getOracao(this,oracaoID = oracaoID) {oracao->
            if (isDestroyed) return@getOracao
            dialog?.dismiss()
            oracao?.let {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag,"oracao buscada = $oracao")
                }
                motivo!!.text = oracao.motivo
                msgOracao!!.text = oracao.mensagem
                nome!!.text = oracao.nome
                // A null or empty image name hides the image view, and any other value is loaded
                // centre-cropped.
                if (oracao.imageName!= null && oracao.imageName!!.isNotEmpty()) {
                    imagemOracao!!.visibility = View.VISIBLE
                    Glide.with(this)
                            .load(oracao.imageName)
                            .centerCrop()
                            .into(imagemOracao!!)
                }else{
                    imagemOracao!!.visibility = View.GONE
                }

                mensagens = oracao.mensagens
                // An empty list is swapped for a new one, so a comment sent later goes into a list
                // the activity owns.
                if(mensagens.isEmpty()) mensagens =  mutableListOf<Mensagem>()

                // With no comments, neither layout manager nor adapter is set here.
                if(oracao.mensagens.isNotEmpty()) {
                    recyclerMensagens!!.layoutManager = LinearLayoutManager(this)
                    recyclerMensagens.adapter = MensagemAdapter(
                        this,
                        oracao.mensagens
                    )
                }

                // With no stored user, the name is blank and the photo falls back to the
                // placeholder.
                nomeUsuario!!.text = prefs.usuario?.nome ?: ""
                Glide.with(this)
                    .load(prefs.usuario?.imageName)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.placeholder_comentario)
                    .into(fotoUsuario!!)

                btnEnviarComentario.setOnClickListener {
                    // Only fully empty text is skipped. Text of spaces alone is still sent.
                    if(comentarioEnviar.text.toString().isNotEmpty()){
                        enviarMensagem(oracaoID,comentarioEnviar.text.toString())
                    }
                }

                btnCompartilhar.setOnClickListener {
                    share(
                        getString(
                            R.string.oracao_compartilhar_msg,
                            oracao.nome,
                            infoIgreja?.urlAppleStore,
                            infoIgreja?.urlGooglePlay
                        )
                    )
                }


                // orei is true when the current user's id is among the people praying. It fills
                // the heart and blocks a second like.
                var orei = false
                for (pessoasOrei in oracao.orando) {
                    if (pessoasOrei.idUsuario == prefs.usuario?.id) {
                        orei = true
                        curtiOracao.setImageResource(R.drawable.ic_coracaopreenchido)
                        break
                    }
                }
                // A blank count when nobody prays, otherwise the server's totalOrando.
                pessoasOrando!!.text= if(oracao.orando.isEmpty()) ""  else oracao.totalOrando.toString()
                // updates the praying count locally after sending the like
                orando.setOnClickListener {
                    // One who already prays sends nothing again.
                    if (orei) return@setOnClickListener
                    // The shown count is read before the like is sent. For example, "4" becomes
                    // "5", and a blank count becomes "1".
                    var contagem = pessoasOrando?.text.toString()
                    enviarCurtida(oracao.id,true)
                    // Not logged in: enviarCurtida asked for a login and sent nothing.
                    if ((prefs.usuario?.id ?: 0) == 0) return@setOnClickListener
                    curtiOracao.setImageResource(R.drawable.ic_coracaopreenchido)
                    orei = true
                    pessoasOrando!!.text= if(contagem.isEmpty()) "1"  else (contagem.toInt() +1).toString()
                }
            }?: run {
                Toast.makeText(this,getString(R.string.oracao_erro),Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Dismissing before super.onDestroy keeps a loading dialog from outliving its window.
     */
    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    /**
     * curtir true likes and false unlikes. Both callbacks are empty, so the result is not checked,
     * and a failed send is not undone on screen.
     */
    internal fun enviarCurtida(oracaoId : Int,curtir: Boolean) {
        prefs.usuario?.let {

            if(it.id == 0){
                showDialogLogin("Login",getString(R.string.oracao_msg_login))
                return
            }

            if(curtir){
                oracaoViewModel.curtirOracao(this,oracaoId,it.id) {  }
            }else{
                oracaoViewModel.descurtirOracao(this,oracaoId,it.id) {  }
            }
        }?: run{
            showDialogLogin("Login",getString(R.string.oracao_msg_login))
        }
    }


    /**
     * Shows its own non-cancelable dialog, which is dismissed when the view model answers.
     */
    internal fun enviarMensagem(oracaoID:Int, mensagem: String) {
        prefs.usuario?.let {
            if(it.id == 0){
                showDialogLogin("Login",getString(R.string.oracao_msg_login))
                return
            }

            val dialog = indeterminateProgressDialog(getString(R.string.oracao_msg_enviando)){
                setCancelable(false)
            }

            oracaoViewModel.enviarMensagem(this,oracaoID,prefs.usuario?.id?:0,mensagem) {
                dialog.dismiss()
                // Success needs both HTTP code 200 and a true status. Anything else keeps the
                // typed text and shows an error toast.
                if(it.code == 200 && it.status){
                    Toast.makeText(this,getString(R.string.oracao_msg_sucesso),Toast.LENGTH_SHORT).show()
                    // The new comment gets id 0 and the user's id and name, and goes to index 0 so
                    // it shows first. A fresh adapter is built rather than notifying the old one.
                    mensagemObj = Mensagem(0,prefs.usuario?.id?:0,mensagem, prefs.usuario?.nome ?: "")
                    mensagens.add(0,mensagemObj)
                    comentarioEnviar.setText("")
                    recyclerMensagens.adapter = MensagemAdapter(this,mensagens)

                }else{
                    Toast.makeText(this,getString(R.string.oracao_msg_erro),Toast.LENGTH_SHORT).show()
                }
            }
        }?: run{
            showDialogLogin("Login",getString(R.string.oracao_msg_login))
        }
    }
}
