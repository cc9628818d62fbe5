/*
 * Collects the visitors for a cell meeting report. It seeds two shared lists from the meeting's
 * existing visitors, shows them in a RecyclerView, and reuses that same RecyclerView for a search
 * over users when the query is longer than two characters. Every adapter it builds gets
 * configuraClickContainer as its click callback, which adds a user to or removes a user from the
 * shared lists. When a search finds nothing, the add button registers a new visitor through
 * CelulaViewModel, fetches it by email and appends it. The lists live in the companion object, so
 * they outlive any single fragment instance.
 */
package br.com.ixnorio.igreja.celula

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.SearchView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.conta.Usuario
import br.com.ixnorio.igreja.conta.UsuarioViewModel
import br.com.ixnorio.igreja.utils.Prefs
import org.jetbrains.anko.indeterminateProgressDialog

/**
 * When reuniao is null, no visitors are seeded and the lists keep whatever they already hold.
 */
class ReportarReuniaoVisitantesFragment(
    private val reuniao: ReuniaoCelula?,
    val usuarioViewModel: UsuarioViewModel,
    val celulaViewModel: CelulaViewModel
) : Fragment() {

    lateinit var prefs: Prefs
    /**
     * Reassigned each time the list switches between added visitors and search results. The remove
     * branch of configuraClickContainer calls remove on whichever adapter is current.
     */
    lateinit var adapter: UsuarioAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reportar_reuniao_visitantes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the add button's callback reads infoIgreja from it.
        prefs = Prefs(context!!)
        // The companion lists are not cleared first, so seeding appends to their current contents.
        reuniao?.run {
            listaVisitantes?.let {
                for (visitante in it) {
                    // Name and email fall back to empty strings, but the nested usuario and its id
                    // must be non-null, or the !! operators throw.
                    listaDeVisitantes.add(
                        Usuario(
                            visitante.usuario?.nome ?: "",
                            null,
                            visitante.usuario?.email ?: "",
                            null,
                            "",
                            true,
                            null,
                            null,
                            null,
                            visitante.usuario?.id!!
                        )
                    )
                    listaDeIDs.add(visitante.usuario!!.id!!)
                }
            }
        }
        // configuraListaVisitantes must run first because it initialises the lateinit adapter that
        // the later listeners replace. configuraVisibilidade then reads the lists already seeded
        // above.
        configuraListaVisitantes()
        configuraVisibilidade()
        configuraBotaoSearch()
        configuraBotaoAdiciona()
    }


    /**
     * Both branches set the same description text. Only the visibility of the "no visitors" label
     * depends on whether the list is empty.
     */
    private fun configuraVisibilidade() {
        if (listaDeVisitantes.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.txtDescricaoVisitantesAdicionados).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtDescricaoVisitantesAdicionados).text = getString(R.string.raportar_reuniao_visitante_adicionado)
            requireView().findViewById<TextView>(R.id.txtNaoHaVisitantesAdicionados).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.txtDescricaoVisitantesAdicionados).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtDescricaoVisitantesAdicionados).text = getString(R.string.raportar_reuniao_visitante_adicionado)
            requireView().findViewById<TextView>(R.id.txtNaoHaVisitantesAdicionados).visibility = View.VISIBLE
        }
        // The add button stays hidden until a search returns no users.
        requireView().findViewById<Button>(R.id.bttadd).visibility = View.GONE
    }

    //Lista de Adicionados
    private fun configuraListaVisitantes() {
        val layoutManager = LinearLayoutManager(context!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerVisitanteAdicionados).layoutManager = layoutManager
        // Keeps up to 50 off-screen rows bound instead of rebinding them on scroll.
        requireView().findViewById<RecyclerView>(R.id.recyclerVisitanteAdicionados).setItemViewCacheSize(50)
        adapter = UsuarioAdapter(context!!, listaDeVisitantes, true, listaDeIDs, ::configuraClickContainer)
        configuraPesquisa(adapter)
        requireView().findViewById<RecyclerView>(R.id.recyclerVisitanteAdicionados).adapter = adapter
    }

    /**
     * On add, the search is cleared and the adapter is rebuilt over the added visitors, so the
     * view leaves search mode. On remove, both lists are updated and the current adapter is told
     * to drop the row.
     */
    fun configuraClickContainer(adicionar: Boolean, usuarioClicado: Usuario) {
        if (adicionar) {
            // The empty query is not submitted. It only resets the search text.
            requireView().findViewById<SearchView>(R.id.searchVisitantes).setQuery("", false)
            requireView().findViewById<SearchView>(R.id.searchVisitantes).clearFocus()
            hideKeyboard(context!!, requireView().findViewById<SearchView>(R.id.searchVisitantes))
            listaDeVisitantes.add(usuarioClicado)
            listaDeIDs.add(usuarioClicado.id)
            adapter = UsuarioAdapter(context!!, listaDeVisitantes, true, listaDeIDs, ::configuraClickContainer)
            requireView().findViewById<RecyclerView>(R.id.recyclerVisitanteAdicionados).adapter = adapter
        } else {
            listaDeVisitantes.remove(usuarioClicado)
            // listaDeIDs holds Int values, so this removes the first matching ID value, not the
            // element at that index.
            listaDeIDs.remove(usuarioClicado.id)
            adapter.remove(usuarioClicado)
        }
    }

    private fun configuraBotaoAdiciona() {
        requireView().findViewById<Button>(R.id.bttadd).setOnClickListener {
            requireView().findViewById<TextView>(R.id.txtNaoHaVisitantesAdicionados).visibility = View.GONE
            // The progress dialog is dismissed whatever the response code, but the visitor is only
            // fetched and appended when the code is 200. Any other code leaves the lists
            // unchanged.
            AdicionaVisitanteDialog(context!!).configuraAdicao { nome, email, telefone ->
                val progressDialog = context!!.indeterminateProgressDialog(getString(R.string.reportar_reuniao_adicionado_visitante))
                // The church id comes from prefs and may be null if infoIgreja is not set.
                celulaViewModel.cadastrarVisitante(
                    prefs.infoIgreja?.id, email, nome, telefone
                ) { code, _ ->
                    progressDialog.dismiss()
                    if (code == 200) {
                        // The new visitor is looked up by the email just registered. If the lookup
                        // returns null, nothing is added.
                        usuarioViewModel.getVisitante(
                            context!!, email
                        ) { visitante ->
                            visitante?.let {
                                requireView().findViewById<SearchView>(R.id.searchVisitantes).setQuery("", false)
                                requireView().findViewById<SearchView>(R.id.searchVisitantes).clearFocus()
                                hideKeyboard(context!!, requireView().findViewById<SearchView>(R.id.searchVisitantes))
                                // The ID is added before the user, but both lists still gain
                                // exactly one entry together, as on every other add path.
                                listaDeIDs.add(visitante.id)
                                listaDeVisitantes.add(visitante)
                                adapter = UsuarioAdapter(context!!, listaDeVisitantes, true, listaDeIDs, ::configuraClickContainer)
                                requireView().findViewById<RecyclerView>(R.id.recyclerVisitanteAdicionados).adapter = adapter
                                requireView().findViewById<Button>(R.id.bttadd).visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
    }

    //Pesquisa
    private fun configuraBotaoSearch() {
        // Tapping the collapsed SearchView expands it for input.
        requireView().findViewById<SearchView>(R.id.searchVisitantes).setOnClickListener {
            requireView().findViewById<SearchView>(R.id.searchVisitantes).isIconified = false
        }
        // The object implements both the platform and appcompat listener interfaces. The platform
        // SearchView uses it through its own interface.
        requireView().findViewById<SearchView>(R.id.searchVisitantes).setOnCloseListener(object : android.widget.SearchView.OnCloseListener,
            androidx.appcompat.widget.SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                // Closing the search rebuilds the adapter over the added visitors, restoring the
                // list that was shown before searching.
                adapter = UsuarioAdapter(context!!, listaDeVisitantes, true, listaDeIDs, ::configuraClickContainer)
                requireView().findViewById<RecyclerView>(R.id.recyclerVisitanteAdicionados).adapter = adapter
                requireView().findViewById<TextView>(R.id.txtDescricaoVisitantesAdicionados).text = getString(R.string.raportar_reuniao_visitante_adicionado)
                // Returning false lets SearchView carry out its default close behaviour as well.
                return false
            }
        })
    }

    private fun configuraPesquisa(adapter: UsuarioAdapter) {
        requireView().findViewById<SearchView>(R.id.searchVisitantes).setOnQueryTextListener(object : android.widget.SearchView.OnQueryTextListener,
            androidx.appcompat.widget.SearchView.OnQueryTextListener {
            // Submitting is consumed with no action, because results already update as the text
            // changes.
            override fun onQueryTextSubmit(query: String?) = true

            override fun onQueryTextChange(query: String?): Boolean {
                // Up to two characters: show the visitors already added; longer: search all users
                if (query?.toList()?.size!! <= 2) {
                    requireView().findViewById<TextView>(R.id.txtDescricaoVisitantesAdicionados).text = getString(R.string.raportar_reuniao_visitante_adicionado)
                    this@ReportarReuniaoVisitantesFragment.adapter = UsuarioAdapter(context!!, listaDeVisitantes, true, listaDeIDs, ::configuraClickContainer)
                    requireView().findViewById<RecyclerView>(R.id.recyclerVisitanteAdicionados).adapter = this@ReportarReuniaoVisitantesFragment.adapter
                    requireView().findViewById<Button>(R.id.bttadd).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.txtNaoHaVisitantesAdicionados).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.txtDescricaoVisitantesAdicionados).text = getString(R.string.reportar_reuniao_todos_usuarios)
                    // The same query text is passed for both parameters. Results arrive in a
                    // callback, and a null result leaves the previous adapter in place.
                    usuarioViewModel.getVisitantes(context!!, query, query) { usuarios ->
                        usuarios?.let {
                            // The search adapter gets false where the added-list adapter gets
                            // true, and it shares listaDeIDs with the added list.
                            this@ReportarReuniaoVisitantesFragment.adapter = UsuarioAdapter(context!!, it as MutableList<Usuario>, false, listaDeIDs, ::configuraClickContainer)
                            requireView().findViewById<RecyclerView>(R.id.recyclerVisitanteAdicionados).adapter = this@ReportarReuniaoVisitantesFragment.adapter
                            if (it.isEmpty()) {
                                // This is the only place that shows the add button, offering to
                                // register someone the search did not find.
                                requireView().findViewById<Button>(R.id.bttadd).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.txtNaoHaVisitantesAdicionados).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<Button>(R.id.bttadd).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.txtNaoHaVisitantesAdicionados).visibility = View.GONE
                            }
                        }
                    }
                }
                // Returning true marks the text change as handled.
                return true
            }
        })
    }

    fun hideKeyboard(context: Context, editText: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the soft keyboard for the window the given view belongs to, with no extra flags.
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    companion object {
        /**
         * Every add and remove in this class updates listaDeVisitantes and listaDeIDs together, so
         * listaDeIDs holds the ids of listaDeVisitantes in the same order.
         */
        var listaDeVisitantes: MutableList<Usuario> = mutableListOf()
        var listaDeIDs: MutableList<Int> = mutableListOf()
    }
}
