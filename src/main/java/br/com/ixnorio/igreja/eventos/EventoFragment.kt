/*
 * Shows a list of events or courses in a RecyclerView, or an empty-state message when the list was
 * never set or is empty. Each factory function sets the list (and, for courses, the course flag)
 * on a new fragment, and onViewCreated reads these to build the adapter. Tapping an item stores
 * its id in Prefs and opens EventoActivity. The share lambda builds a link for a logged-in user;
 * otherwise a dialog offers the login screen.
 */
package br.com.ixnorio.igreja.eventos

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.conta.LoginActivity
import br.com.ixnorio.igreja.conta.UsuarioViewModel
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs

import kotlinx.android.synthetic.main.page_adapter_eventos.view.*

import org.jetbrains.anko.startActivity

class EventoFragment : Fragment() {

    lateinit var usuarioViewModel: UsuarioViewModel
    lateinit var eventoViewModel: EventoViewModel
    /**
     * Set only by the factory functions, so a fragment created any other way leaves it
     * uninitialized, which onViewCreated checks with isInitialized.
     */
    private lateinit var eventos : List<Evento>
    /**
     * Only chooses which empty-state text is shown.
     */
    private var ehCurso = false

    companion object {
        fun newInstanceEventos(eventos: List<Evento>) : EventoFragment {
            val fragment = EventoFragment()
            fragment.eventos = eventos
            return fragment
        }

        fun newInstanceCursos(eventos: List<Evento>) : EventoFragment {
            val fragment = EventoFragment()
            fragment.eventos = eventos
            fragment.ehCurso = true
            return fragment
        }
    }

    private val shareEvento: (Evento) -> Unit = {
            evento ->
        val prefs = Prefs(context!!)
        if (prefs.usuario != null && prefs.usuario!!.id != 0) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // For event 7 shared by user 3 the link ends in "/compartilhamento/evento/7/3", after
            // the site URL and language segment.
            val link = Constants.SITE_URL + getString(R.string.site_lang) + "/" + "10" + "/compartilhamento/evento/" + evento.id + "/" + prefs.usuario!!.id
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.evento_compartilhar_link, evento.nome, getString(R.string.app_name), link))
            intent.type = "text/plain"
            startActivity(intent)
        } else {
            showDialog("Login", getString(R.string.evento_compartilhar_login))
        }
    }

    /**
     * The id is handed to the next screen through Prefs.onCLickID rather than an Intent extra.
     */
    private val showEvento: (id: Int) -> Unit = { id ->
        Prefs(context!!).onCLickID = id
        this.context?.startActivity<EventoActivity>()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both view models are scoped to this fragment through ViewModelProviders.of(this).
        usuarioViewModel = ViewModelProviders.of(this).get(UsuarioViewModel::class.java)
        eventoViewModel = ViewModelProviders.of(this).get(EventoViewModel::class.java)
        return inflater.inflate(R.layout.page_adapter_eventos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (::eventos.isInitialized && eventos.isNotEmpty()) {
            view.recyclerEventos.layoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
            view.recyclerEventos.addItemDecoration(DividerItemDecoration(view.recyclerEventos.context, (view.recyclerEventos.layoutManager as LinearLayoutManager).orientation))
            view.recyclerEventos.adapter = EventosAdapter(context!!, eventos, showEvento)
        } else {
            // getView() returns the view passed into this method, so it is non-null at this point.
            getView()!!.msgEmpty.text = getString(if (ehCurso) R.string.cursos_empty else R.string.eventos_empty)
        }
    }

    private fun showDialog(titulo:String, mensagem: String) {
        val alerta = AlertDialog.Builder(context!!)
        alerta.setTitle(titulo)
        alerta.setMessage(mensagem)
        // Yes opens LoginActivity before closing the dialog; No only closes it.
        alerta.setPositiveButton(getString(R.string.sim), { dialog: DialogInterface, _: Int ->
            context?.startActivity<LoginActivity>()
            dialog.dismiss()
        })
        alerta.setNegativeButton(getString(R.string.nao), { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        })
        val dialog = alerta.create()
        dialog.show()
    }
}
