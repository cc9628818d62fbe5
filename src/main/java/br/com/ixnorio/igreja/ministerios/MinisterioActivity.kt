/*
 * Shows the details screen for one ministry. onCreate reads the ministry id that the caller left
 * in Prefs.onCLickID, sets up the toolbar and calls initMinisterio. initMinisterio shows a
 * progress bar, asks ministeriosViewModel for the ministry and fills the views in the callback, or
 * shows a failure message when the result is null. Event rows receive the showEvento and
 * shareEvento lambdas. Opening an event or a project passes its id on the same way, by writing
 * Prefs.onCLickID before starting the next activity.
 */
package br.com.ixnorio.igreja.ministerios

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.eventos.Evento
import br.com.ixnorio.igreja.eventos.EventoActivity
import br.com.ixnorio.igreja.eventos.EventoAdapterHome
import br.com.ixnorio.igreja.projetos.ProjetoSocialActivity
import br.com.ixnorio.igreja.projetos.ProjetoSocialAdapter
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import com.bumptech.glide.Glide

import org.jetbrains.anko.startActivity

class MinisterioActivity : BaseActivity() {

    /**
     * Lambda handed to EventoAdapterHome for sharing an event. Sharing needs a logged-in user
     * because the user id is part of the link, so a null user or an id of 0 opens the login dialog
     * instead.
     */
    val shareEvento : (evento : Evento) -> Unit = {
        val usuario = usuarioViewModel.usuario
        if (usuario != null && usuario.id != 0) {
            val sendIntent: Intent = Intent().apply {
                this.action = Intent.ACTION_SEND
                // The link is SITE_URL, then the site_lang string, then fixed path segments, the
                // event id and the sharing user's id. For example, event 5 shared by user 7 ends
                // in /compartilhamento/evento/5/7.
                val link = Constants.SITE_URL + getString(R.string.site_lang) + "/" + "10" + "/compartilhamento/evento/" + it.id + "/" + usuario.id
                putExtra(Intent.EXTRA_TEXT, getString(R.string.evento_compartilhar_link, it.nome, getString(R.string.app_name), link))
                type = "text/plain"
            }
            // The plain-text ACTION_SEND intent names no target, so the system lets the user
            // choose the receiving app.
            startActivity(sendIntent)
        } else {
            showDialogLogin("Login", getString(R.string.evento_compartilhar_login))
        }
    }

    /**
     * Stores the event id in Prefs.onCLickID and then starts EventoActivity, the same id handoff
     * this screen reads in onCreate.
     */
    val showEvento : (idEvento:Int) -> Unit = {
        Prefs(this).onCLickID = it
        startActivity<EventoActivity>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ministerio)

        val prefs = Prefs(this)

        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.ministerio_titulo))

        // The id must already be in Prefs before this activity starts, because whatever value is
        // stored there is the ministry that gets requested.
        initMinisterio(prefs.onCLickID)
    }



    private fun initMinisterio(ministerioID : Int){
        val progressBar = findViewById<ProgressBar>(R.id.progress)
        // The progress bar stays visible until the callback runs. The callback hides it first, so
        // it disappears on both success and failure.
        progressBar.visibility = View.VISIBLE

        ministeriosViewModel.getMinisterio(this, ministerioID){
            val progressBar = findViewById<ProgressBar>(R.id.progress)
            progressBar.visibility = View.GONE

            // A null result leaves layoutInfo hidden and shows msgFail instead.
            if (it != null){
                val layoutInfo = findViewById<NestedScrollView>(R.id.layoutInfo)
                layoutInfo.visibility = View.VISIBLE

                val titulo = findViewById<TextView>(R.id.titulo)
                titulo.text = it.nome
                val imagem = findViewById<ImageView>(R.id.imagem)
                Glide.with(this).load(it.imageName).placeholder(R.drawable.placeholder_ministerios).into(imagem)
                val description = findViewById<TextView>(R.id.description)
                // A null detalhes value renders as empty text, and the LinkMovementMethod set
                // below makes links in the HTML clickable.
                description.text = HtmlCompat.fromHtml(it.detalhes ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
                description.setLinksClickable(true)
                description.setMovementMethod(LinkMovementMethod.getInstance())

                // Null and empty event lists are treated alike: the recycler gets no adapter and
                // only its label is hidden.
                if (it.eventos != null && it.eventos.isNotEmpty()){
                    val recyclerEventos = findViewById<RecyclerView>(R.id.recyclerEventos)
                    recyclerEventos.layoutManager = LinearLayoutManager(this)
                    recyclerEventos.adapter = EventoAdapterHome(this, it.eventos, showEvento, shareEvento)
                }else{
                    val textEventos = findViewById<TextView>(R.id.labelEventos)
                    textEventos.visibility = View.GONE
                }

                // Without projects, the whole layoutProjetos container is hidden, not just a
                // label.
                if (it.projetosSociais != null && it.projetosSociais.isNotEmpty()) {
                    val recyclerProjetos = findViewById<RecyclerView>(R.id.recyclerProjetos)
                    recyclerProjetos.layoutManager = LinearLayoutManager(this)
                    recyclerProjetos.adapter = ProjetoSocialAdapter(
                        this,
                        it.projetosSociais
                    ) {
                        // Same Prefs handoff as showEvento, here with the clicked project's id for
                        // ProjetoSocialActivity.
                        Prefs(this).onCLickID = it.id
                        startActivity<ProjetoSocialActivity>()
                    }
                } else {
                    val layoutProjetos = findViewById<LinearLayout>(R.id.layoutProjetos)
                    layoutProjetos.visibility = View.GONE
                }

                // Only responsavel decides this branch. When it is set, the phone and email values
                // are copied into their views as they are.
                if (it.responsavel != null) {
                    val responsavel = findViewById<TextView>(R.id.responsavel)
                    responsavel.text = it.responsavel
                    val telefoneResponsavel = findViewById<TextView>(R.id.telefoneResponsavel)
                    telefoneResponsavel.text = it.telefone
                    val emailResponsavel = findViewById<TextView>(R.id.emailResponsavel)
                    emailResponsavel.text = it.email
                    val textResponsavel = findViewById<TextView>(R.id.labelResponsavel)
                    textResponsavel.text = "Responsável"
                }else{
                    // With no responsible person, the contact card, its label and localCard are
                    // all hidden together.
                    val cardResponsavel = findViewById<LinearLayout>(R.id.cardResponsavel)
                    cardResponsavel.visibility = View.GONE
                    val textResponsavel = findViewById<TextView>(R.id.labelResponsavel)
                    textResponsavel.visibility = View.GONE
                    val localCard = findViewById<CardView>(R.id.localCard)
                    localCard.visibility = View.GONE
                }

            }else{
                val msgFail = findViewById<TextView>(R.id.msgFail)
                msgFail.visibility = View.VISIBLE
            }
        }
    }

}
