/*
 * Shows the detail screen for one group, loaded by the integer id in the "idCelula" intent extra,
 * with an optional "participante" flag marking the user as a member. onCreate sets the layout and
 * toolbar, then getCelulaExtra reads the extras and getDetalhesCelula fetches the data from
 * celulasViewModel behind a progress dialog. On success initCelulaInfo fills tags, description,
 * meetings, address, leader card and buttons; otherwise an error text appears. Joining goes
 * through a confirmation dialog before enviarRequisicao sends the request.
 */
package br.com.ixnorio.igreja.celula

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.FlowLayout.FlowLayout
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity

class DetalheCelulaActivity : BaseActivity() {

    /**
     * Set only from the "participante" extra before loading, so it stays false when that extra is
     * absent; initCelulaInfo reads it to choose how much of the address to show and which action
     * button stays visible.
     */
    private var jaParticipa: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detalhe_celula)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initDarkToolbar(toolbar, termoCelula)

        getCelulaExtra()
    }

    private fun getCelulaExtra() {
        // Without an id nothing is fetched and the failure text is shown at once; layoutInfo is
        // only made visible later by initCelulaInfo.
        if (intent.hasExtra("idCelula")) {
            if (intent.hasExtra("participante")) {
                jaParticipa = intent.getBooleanExtra("participante", false)
            }
            getDetalhesCelula(intent.getIntExtra("idCelula", 0))
        } else {
            findViewById<TextView>(R.id.msgFail).text = getString(R.string.celula_detalhe_erro, termoCelula)
            findViewById<TextView>(R.id.msgFail).visibility = View.VISIBLE
        }
    }

    private fun getDetalhesCelula(idCelula: Int) {
        val dialog = indeterminateProgressDialog(getString(R.string.celula_detalhe_loading, termoCelula))
        // The callback dismisses the progress dialog first, then treats a null group or a null
        // meeting list as a failure.
        celulasViewModel.getDetalhesCelula(idCelula) { celula, reunioes->
            dialog.dismiss()
            if (celula != null && reunioes != null) {
                initCelulaInfo(celula, reunioes)
            } else {
                findViewById<TextView>(R.id.msgFail).text = getString(R.string.celula_detalhe_erro, termoCelula)
                findViewById<TextView>(R.id.msgFail).visibility = View.VISIBLE
            }
        }
    }

    private fun ehLiderCelula(celula: Celula): Boolean {
        val prefs = Prefs(this)
        // Kotlin's == on two nulls is true, so a missing stored user together with a missing
        // leader also yields true here.
        return prefs.usuario?.id == celula.lider?.id
    }

    @SuppressLint("SetTextI18n")
    private fun initCelulaInfo(celula: Celula, reunioes: List<ReuniaoCelula>) {

        findViewById<TextView>(R.id.labelLider).text = getString(R.string.celula_detalhe_lider, termoCelula).capitalize()

        info("initCelulaInfo $celula")

        findViewById<NestedScrollView>(R.id.layoutInfo).visibility = View.VISIBLE

        Glide.with(this)
                .load(celula.image?.url)
                .placeholder(R.drawable.placeholder_celula)
                .into(findViewById<ImageView>(R.id.imagem))

        findViewById<TextView>(R.id.titulo).text = celula.nome

        // Each category name becomes a chip inflated with attachToRoot false and then added
        // explicitly to layoutTags; alpha 39 out of 255 makes the chip background roughly 15%
        // opaque.
        celula.categorias?.map { it.nome }?.forEach { nomeCategoria ->
            info("TAG $nomeCategoria")
            val tagItemView = LayoutInflater.from(this).inflate(R.layout.item_tag_celula, findViewById(R.id.layoutTags), false)
            tagItemView.findViewById<TextView>(R.id.textTag).background.alpha = 39
            tagItemView.findViewById<TextView>(R.id.textTag).text = nomeCategoria
            findViewById<FlowLayout>(R.id.layoutTags).addView(tagItemView)
        }

        // Only the first address's neighbourhood becomes an extra chip, and only when it is
        // non-null and non-empty; inside run, this is that string, hence the qualified this for
        // the inflater context.
        celula.enderecos?.also {
            if (it.isNotEmpty()) {
                it[0].bairro?.run {
                    if (this.isNotEmpty()) {
                        val tagItemView = LayoutInflater.from(this@DetalheCelulaActivity).inflate(R.layout.item_tag_celula, findViewById(R.id.layoutTags), false)
                        tagItemView.findViewById<TextView>(R.id.textTag).background.alpha = 39
                        tagItemView.findViewById<TextView>(R.id.textTag).text = this
                        findViewById<FlowLayout>(R.id.layoutTags).addView(tagItemView)
                    }
                }
            }
        }

        findViewById<TextView>(R.id.description).text = celula.descricao

        // A missing or empty meeting list hides the whole meeting section rather than showing an
        // empty list.
        if (celula.reunioes != null && celula.reunioes!!.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.recyclerReuniao).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.recyclerReuniao).adapter = ReuniaoAdapter(this, celula.reunioes) {
            }
        } else {
            findViewById<LinearLayout>(R.id.layoutReuniao).visibility = View.GONE
        }

        // Only the first address is used. Members, or anyone when flagExibirEndereco is true, get
        // the full address and a directions button if both coordinates exist; everyone else gets
        // enderecoCurto and no button.
        celula.enderecos.orEmpty().also { enderecos ->
            if (enderecos.isNotEmpty()) {
                val endereco = enderecos[0]
                if (jaParticipa) {
                    findViewById<TextView>(R.id.endereco).text = endereco.toString()
                    if (endereco.latitude != null && endereco.longitude != null) {
                        findViewById<Button>(R.id.btnComoChegar).setOnClickListener {
                            // Example: latitude -23.5, longitude -46.6 and name Alfa give
                            // q=loc:-23.5,-46.6 (Alfa), a coordinate query labelled with the group
                            // name.
                            val uri = "http://maps.google.com/maps?q=loc:${endereco.latitude},${endereco.longitude} (${celula.nome})"

                            info("uri = $uri")

                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                            // Pinning the intent to the Google Maps package makes resolveActivity
                            // return null when that app is absent, so the tap then does nothing.
                            intent.setPackage("com.google.android.apps.maps")
                            if (intent.resolveActivity(packageManager) != null) {
                                startActivity(intent)
                            }
                        }
                    } else {
                        findViewById<Button>(R.id.btnComoChegar).visibility = View.GONE
                    }

                } else {
                    // A null flag is handled like false, falling to the short address.
                    if (celula.flagExibirEndereco != null && celula.flagExibirEndereco == true) {
                        findViewById<TextView>(R.id.endereco).text = endereco.toString()
                        if (endereco.latitude != null && endereco.longitude != null) {
                            findViewById<Button>(R.id.btnComoChegar).setOnClickListener {
                                val uri = "http://maps.google.com/maps?q=loc:${endereco.latitude},${endereco.longitude} (${celula.nome})"

                                info("uri = $uri")

                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                                intent.setPackage("com.google.android.apps.maps")
                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivity(intent)
                                }
                            }
                        } else {
                            findViewById<Button>(R.id.btnComoChegar).visibility = View.GONE
                        }
                    } else {
                        findViewById<TextView>(R.id.endereco).text = endereco.enderecoCurto(this)
                        findViewById<Button>(R.id.btnComoChegar).visibility = View.GONE
                    }
                }
            } else {
                findViewById<TextView>(R.id.labelEndereco).visibility = View.GONE
                findViewById<CardView>(R.id.cardEndereco).visibility = View.GONE
            }
        }


        celula.lider?.also { lider ->

            Glide.with(this)
                    .load(lider.image?.url)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.ic_perfil)
                    .into(findViewById<ImageView>(R.id.fotoResponsavel))

            // A null surname becomes an empty string, so the text never reads "null".
            findViewById<TextView>(R.id.nomeResponsavel).text = "${lider.nome} ${lider.sobrenome ?: ""}"

            // Phone and email are shown or hidden together, and shown only on an explicit true.
            if (celula.flagExibirTelefoneLider == true) {
                findViewById<TextView>(R.id.telefoneResponsavel).text = lider.telefone
                findViewById<TextView>(R.id.emailResponsavel).text = lider.email
            } else {
                findViewById<TextView>(R.id.telefoneResponsavel).visibility = View.GONE
                findViewById<TextView>(R.id.emailResponsavel).visibility = View.GONE
            }
        } ?: kotlin.run {
            findViewById<TextView>(R.id.labelResponsavel).visibility = View.GONE
            findViewById<CardView>(R.id.cardResponsavel).visibility = View.GONE
        }

        // Members never see the join button, and only the group's leader among them keeps
        // btnReunioes, which opens ReunioesActivity with the group as the "celula" extra.
        if (jaParticipa) {
            findViewById<Button>(R.id.btnParticipar).visibility = View.GONE
            if (!ehLiderCelula(celula)) {
                findViewById<Button>(R.id.btnReunioes).visibility = View.GONE
            } else {
                findViewById<Button>(R.id.btnReunioes).setOnClickListener {
                    startActivity<ReunioesActivity>("celula" to celula)
                }
            }
        } else {
            findViewById<Button>(R.id.btnReunioes).visibility = View.GONE
            findViewById<Button>(R.id.btnParticipar).setOnClickListener {
                // Logged-out users get a login prompt instead of the confirmation; a null group id
                // is sent as 0.
                if (usuarioViewModel.usuario != null) {
                    showDialogConfirmacao(celula.id ?: 0)
                } else {
                    showDialogLogin("LOGIN", getString(R.string.celula_participar_login))
                }
            }
        }
    }

    private fun showDialogConfirmacao(idCelula: Int) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_confirmar_participacao_celula,
                null)
        // The inflated view is the dialog's content, so its buttons are wired after show to
        // dismiss the returned dialog; only Confirmar goes on to send the request.
        val dialog = alert {
            customView = dialogView
        }.show()
        dialogView.findViewById<ImageButton>(R.id.btnFechar).setOnClickListener {
            dialog.dismiss()
        }
        dialogView.findViewById<Button>(R.id.btnCancelar).setOnClickListener {
            dialog.dismiss()
        }
        dialogView.findViewById<Button>(R.id.btnConfirmar).setOnClickListener {
            dialog.dismiss()
            enviarRequisicao(idCelula)
        }
    }

    private fun enviarRequisicao(idCelula: Int) {
        val dialog = indeterminateProgressDialog(R.string.celula_participar_loading)
        celulasViewModel.solicitarParticipacaoCelula(idCelula) { sucesso, mensagem ->
            dialog.dismiss()
            info("return enviar requisicao $sucesso $mensagem")
            val texto = if (sucesso) {
                getString(R.string.celula_participar_success)
            } else {
                // The callback's message is preferred on failure, with the generic failure string
                // when it is null; both outcomes end in one OK alert.
                mensagem ?: getString(R.string.celula_participar_fail)
            }
            alert(texto) {
                positiveButton(android.R.string.ok) { }
            }.show()
        }
    }
}
