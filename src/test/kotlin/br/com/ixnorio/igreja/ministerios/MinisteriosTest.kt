/*
 * A Robolectric test that walks from the ministries list to one ministry and on to its social
 * project. Each step builds the next activity from the intent the previous screen started, so the
 * chosen item reaches it through the intent's extras as it would on a device. holderAt gives the
 * view holder at a list position, and waitFor polls until a condition holds.
 */
package br.com.ixnorio.igreja.ministerios

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.ixnorio.guara.R
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.holderAt
import br.com.ixnorio.igreja.projetos.ProjetoSocialActivity
import br.com.ixnorio.igreja.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MinisteriosTest {

    @Test
    fun ministriesOpenTheMinistryAndItsSocialProject() {
        freshApp()
        val lista = Robolectric.buildActivity(MinisteriosActivity::class.java).setup().get()
        val recycler = lista.findViewById<RecyclerView>(R.id.recycler)
        // Position 1 is the second row, the ministry whose title is "Ação Social".
        holderAt(recycler, 1).itemView.performClick()

        val ministerio = Robolectric.buildActivity(MinisterioActivity::class.java, shadowOf(lista).nextStartedActivity).setup().get()
        val projetos = ministerio.findViewById<RecyclerView>(R.id.recyclerProjetos)
        // Waiting for the first project row to be laid out also holds the title checks back until
        // the ministry has loaded.
        waitFor { projetos.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Ação Social", ministerio.findViewById<TextView>(R.id.titulo).text.toString())
        assertEquals("Carlos Lima", ministerio.findViewById<TextView>(R.id.responsavel).text.toString())
        // The events label is expected hidden for this ministry.
        assertEquals(View.GONE, ministerio.findViewById<View>(R.id.labelEventos).visibility)
        holderAt(projetos, 0).itemView.performClick()

        val projeto = Robolectric.buildActivity(ProjetoSocialActivity::class.java, shadowOf(ministerio).nextStartedActivity).setup().get()
        val titulo = projeto.findViewById<TextView>(R.id.titulo)
        // The project's title fills in after the activity is set up, so an empty text means not
        // loaded yet.
        waitFor { titulo.text.isNotEmpty() }
        assertEquals("Sopão Solidário", titulo.text.toString())
        // The photo pager's adapter holds one page, one for each photo of the project.
        assertEquals(1, projeto.findViewById<ViewPager>(R.id.pagerFotos).adapter!!.count)
    }
}
