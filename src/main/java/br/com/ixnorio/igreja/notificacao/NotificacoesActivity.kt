/*
 * Shows the church's notifications from igrejaViewModel and sends each tap either to a related
 * screen or to a message dialog. onCreate sets up the toolbar, then calls carregaNotificacoes and
 * getNotificacoes in that order. getNotificacoes observes the LiveData and builds an adapter with
 * notificacaoClicked as its tap callback. notificacaoClicked picks a route by substring match on
 * entidadeRelacionada, and a missing entity or id falls back to openDialog. onDestroy reports the
 * notifications as seen.
 */
package br.com.ixnorio.igreja.notificacao

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.cultos.AoVivoActivity
import br.com.ixnorio.igreja.eventos.EventoActivity
import br.com.ixnorio.igreja.igreja.SobreIgrejaActivity
import br.com.ixnorio.igreja.noticias.NoticiaActivity
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.getPrettyPastTime
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.videos.VideoExternoActivity

import kotlinx.android.synthetic.main.activity_notificacoes.*
import kotlinx.android.synthetic.main.dialog_notificacao_msg.view.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity

class NotificacoesActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notificacoes)
        initDarkToolbar(toolbar, getString(R.string.notificacoes_titulo))
        carregaNotificacoes()
        getNotificacoes()
    }

    /**
     * The spinner stays visible until the first emission. Every later emission rebuilds the
     * adapter, and a null or empty list shows msgFail instead of the list. Observing with this
     * ties the observer to the activity's lifecycle.
     */
    private fun getNotificacoes() {
        progress.visibility = View.VISIBLE
        igrejaViewModel.notificacoes.observe(this, Observer { notificacoes->
            info("observe notificacoes ${notificacoes}")
            progress.visibility = View.GONE
            if (notificacoes.isNullOrEmpty()){
                msgFail.visibility = View.VISIBLE
            }else {
                msgFail.visibility = View.GONE
                recyclerNotificacoes.layoutManager = LinearLayoutManager(this)
                recyclerNotificacoes.adapter = NotificacoesAdapter(this, notificacoes) {
                    notificacaoClicked(it)
                }
            }
        })
    }

    fun notificacaoClicked(notificacao: Notificacao) {
        info("notficacao clicked ${notificacao}")
        // Lowercasing makes the match ignore case. A null entity skips the when and goes straight
        // to the dialog.
        val entidade = notificacao.entidadeRelacionada?.toLowerCase()

        // Opens the related screen when the notification points to one, otherwise shows the message
        entidade?.let {
            // Branches are tested in order, so an entity such as "NoticiaEvento" lowercases to
            // "noticiaevento" and takes the noticia branch.
            when {
                it.contains("noticia") -> {
                    // startActivity passes no extras here, so the id is written to Prefs before
                    // the screen starts. A null id falls through the elvis to openDialog.
                    notificacao.idEntidadeRelacionada?.let { id->
                        Prefs(this).onCLickID = id
                        startActivity<NoticiaActivity>()
                    }?: openDialog(notificacao)
                }

                it.contains("evento") -> {
                    notificacao.idEntidadeRelacionada?.let { id->
                        Prefs(this).onCLickID = id
                        startActivity<EventoActivity>()
                    }?: openDialog(notificacao)
                }

                it.contains("culto") -> {
                    notificacao.idEntidadeRelacionada?.let { id->
                        notificacaoCultoClicked(id)
                    }?: openDialog(notificacao)
                }

                else -> {
                    openDialog(notificacao)
                }
            }

        } ?: openDialog(notificacao)

    }

    /**
     * The progress dialog stays up until getCulto calls back. A null cult shows a toast. A live
     * cult opens AoVivoActivity when infoIgreja or its urlStreaming is null, and
     * VideoExternoActivity otherwise. A cult that is not live opens SobreIgrejaActivity.
     */
    private fun notificacaoCultoClicked(id: Int) {
        val d = indeterminateProgressDialog(R.string.culto_loading)
        cultosViewModel.getCulto(id) {culto->
            d.dismiss()
            culto?.let {
                if (culto.flagAoVivo){
                    val infoIgreja = Prefs(this).infoIgreja //TODO Olhar Prefs
                    if (infoIgreja?.urlStreaming == null)
                        startActivity<AoVivoActivity>()
                    else
                        startActivity<VideoExternoActivity>()
                }else{
                    startActivity<SobreIgrejaActivity>()
                }
            }?: Toast.makeText(this, R.string.culto_erro, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A null title, date or body is shown as an empty string, so the dialog opens even for a
     * notification with no content.
     */
    private fun openDialog(notificacao: Notificacao) {
        info { }
        val view = layoutInflater.inflate(R.layout.dialog_notificacao_msg, null)
        view.titulo.text = notificacao.titulo?: ""
        view.data.text = notificacao.dataCadastro?.let {
            it.getPrettyPastTime(this)
        } ?: ""
        view.text.text = notificacao.corpo?: ""

        // create() returns the AlertDialog itself. It is captured before the close button's
        // listener so that btnClose can dismiss this same instance.
        val builder = AlertDialog.Builder(this).create()

        view.findViewById<ImageButton>(R.id.btnClose).setOnClickListener { builder.dismiss() }

        builder.setView(view)
        builder.show()
    }

    override fun onDestroy() {
        // Marks the notifications as seen when leaving the screen
        igrejaViewModel.visualizaNotificacoes()
        super.onDestroy()
    }
}
