/*
 * Shows the exclusive content tied to a ticket passed in the launching intent under "ingresso".
 * onCreate reads the ticket, titles the screen with its event name, then loads the content list
 * through eventoViewModel into a RecyclerView, and clicking a video-type item opens the video
 * screen.
 */
package br.com.ixnorio.igreja.conteudoexclusivo

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.eventos.Ingresso
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import kotlinx.android.synthetic.main.activity_conteudo_exclusivo.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class ConteudoExclusivoActivity : BaseActivity() {

    private lateinit var ingresso: Ingresso
    /**
     * Built lazily on first access, which happens in configuraRecyclerView before
     * initAdapterConteudo fills it.
     */
    private val adapter by lazy {
        ListaConteudoExclusivoAdapter(context = this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conteudo_exclusivo)

        initTollbar()
        // Must run before initNomeEvento and initAdapterConteudo, because both read the lateinit
        // ingresso, which is never set if the intent lacks the extra.
        getExtras()
        initNomeEvento()
        configuraRecyclerView()
        initAdapterConteudo()

    }

    private fun initTollbar() {
        initDarkToolbar(
            toolbar,
            getString(R.string.evento_ingressos_conteudos)
        )
    }

    private fun getExtras() {
        if (intent.hasExtra("ingresso")) {
            ingresso = intent.getSerializableExtra("ingresso") as Ingresso
        }
    }

    private fun initNomeEvento() {
        // A ticket with no event gives an empty name, so the title ends with the label and a
        // trailing space.
        val nomeEvento = ingresso.evento?.nome ?: ""
        val titulo =
            getString(R.string.label_utilizador_titulo) + " " + nomeEvento
        label_evento_conteudo.text = titulo
    }

    private fun configuraRecyclerView() {
        recycler_conteudo_exclusivo.layoutManager = LinearLayoutManager(this)
        recycler_conteudo_exclusivo.adapter = adapter

        adapter.setOnItemClickListener {
            initTipoConteudo(it)
        }


    }

    private fun initAdapterConteudo() {
        val pb = indeterminateProgressDialog(R.string.conteudo_exclusiso_caregando)
        // The event id falls back to 0 when the ticket has no event, and the callback receives the
        // loaded list.
        eventoViewModel.getConteudoExclusivo(
            ingresso.evento?.id ?: 0,
            ingresso.id
        ) { listaConteudos ->
            if (listaConteudos.isNullOrEmpty()) {
                // A null or empty result closes the progress dialog and shows an alert, and both
                // the OK button and cancelling finish the activity, so the screen is never left
                // showing an empty list.
                pb.dismiss()
                alert(
                    getString(R.string.conteudo_exclusiso_alert_falha),
                    ""
                ) {
                    positiveButton(android.R.string.ok) {
                        finish()
                    }
                    onCancelled {
                        finish()
                    }
                }.show()
            } else {
                adapter.atualiza(listaConteudos)
                pb.dismiss()
            }
        }
    }

    private fun initTipoConteudo(conteudoExclusivo: ConteudoExclusivo) {
        // Content types 1 and 4 open in the video screen
        when (conteudoExclusivo.tipoConteudo?.id) {
            // Any other type id, including null, does nothing on click.
            1, 4 -> {
                startActivity<ConteudoExclusivoVideoActivity>(
                    "conteudoExclusivo" to conteudoExclusivo
                )
            }
        }
    }
}
