/*
 * Shows one social project, picked by the id in Prefs.onCLickID, with its name, details and
 * images. initProjeto blocks the screen with a non-cancelable progress dialog while
 * ministeriosViewModel loads the project, and the callback either fills the views or reveals
 * msgFail.
 */
package br.com.ixnorio.igreja.projetos

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.SlidingImageAdapter
import br.com.ixnorio.igreja.utils.initDarkToolbar

import kotlinx.android.synthetic.main.activity_projeto_social.*

import org.jetbrains.anko.indeterminateProgressDialog

class ProjetoSocialActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_projeto_social)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.projeto_titulo))

        initProjeto(Prefs(this).onCLickID)

    }

    private fun initProjeto(projetoId: Int) {
        val dialog = indeterminateProgressDialog(getString(R.string.projeto_carregando)) {
            setCancelable(false)
        }

        ministeriosViewModel.getProjetoSocial(projetoId) { projetoSocial: ProjetoSocial? ->
            dialog.dismiss()
            // The dialog is dismissed before this check, so it closes both when a project arrives
            // and when it is null.
            if (projetoSocial != null) {
                titulo.text = projetoSocial.nome
                conteudo.text = projetoSocial.detalhes
                setImages(projetoSocial)
            } else{
                msgFail.visibility = View.VISIBLE
            }
        }
    }

    private fun setImages(projeto: ProjetoSocial) {
        val imagens: List<ProjetoSocial.ImagemProjeto>? = projeto.imagens

        if (imagens.isNullOrEmpty()){
            pagerFotos.visibility =View.GONE
            indicator.visibility = View.GONE
            return
        }

        // A missing image name becomes an empty string, so the pager still gets one page per
        // image.
        pagerFotos.adapter = SlidingImageAdapter(this, imagens.map { it.imageName ?: "" })

        indicator.setViewPager(pagerFotos)

        val density = resources.displayMetrics.density


        // The radius is 3 dp converted to pixels. For example, a density of 2.0 gives 6 px.
        indicator.radius = 3 * density


    }
}
