/*
 * Drives the devotional screens against the server that freshApp returns. In the first test, the
 * list opens a devotional, the test checks its title, tags and file list, and tapping a file
 * starts the PDF viewer with that file's URL. In the second test, a devotional screen is built and
 * torn down while its request is held back. The test then checks that its loading dialog is no
 * longer showing and lets the late answer arrive after the screen is gone.
 */
package br.com.ixnorio.igreja.devocional

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.ixnorio.guara.R
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.holderAt
import br.com.ixnorio.igreja.utils.PdfViewerActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DevocionaisTest {

    @Test
    fun devotionalsListOpensTheDevotionalWithTagsAndFiles() {
        freshApp()
        val lista = Robolectric.buildActivity(DevocionaisActivity::class.java).setup().get()
        val recycler = lista.findViewById<RecyclerView>(R.id.recycler)
        // Newest first: "Fé que move" is the second.
        holderAt(recycler, 1).itemView.performClick()
        // The click records the started intent on the shadow instead of launching. The detail
        // screen is then built from that same intent, so it gets the extras the list put there.
        val aberta = shadowOf(lista).nextStartedActivity

        val detalhe = Robolectric.buildActivity(DevocionalActivity::class.java, aberta).setup().get()
        val arquivos = detalhe.findViewById<RecyclerView>(R.id.recyclerArquivos)
        // The files load after setup, so the first holder exists only once the adapter has items.
        // This wait comes before reading or clicking position 0.
        waitFor { arquivos.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Fé que move", detalhe.findViewById<TextView>(R.id.titulo).text.toString())
        val tags = detalhe.findViewById<android.view.ViewGroup>(R.id.layoutTags)
        assertEquals(listOf("FÉ", "ESPERANÇA"), (0 until tags.childCount).map { tags.getChildAt(it).findViewById<TextView>(R.id.textTag).text.toString() })
        holderAt(arquivos, 0).itemView.performClick()
        val pdf = shadowOf(detalhe).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, pdf.component?.className)
        assertEquals("http://127.0.0.1:1/files/estudo.pdf", pdf.getStringExtra("url"))
    }

    @Test
    fun aDevotionalLeftWhileLoadingTakesItsDialogAndIgnoresTheLateAnswer() {
        val server = freshApp()
        // The screen is built without an intent, and id 1 set here is the devotional the request
        // further down asks for.
        Prefs(ApplicationProvider.getApplicationContext()).onCLickID = 1
        // The server answers one request at a time under its lock, so here only once the screen is gone.
        val carregando = synchronized(server) {
            Robolectric.buildActivity(DevocionalActivity::class.java).setup().pause().stop().destroy()
            // The latest dialog is the one the screen showed while loading. It is taken inside the
            // lock, before any answer can be served.
            ShadowDialog.getLatestDialog()
        }
        assertFalse(carregando.isShowing)
        waitFor { server.requests.contains("GET /api/v1/igreja/10/devocional/1") }
        // The answer reaches the main thread after the request is served.
        var voltas = 0
        // The lambda turns true on its twentieth call, so waitFor runs twenty rounds. This gives
        // the served answer its chance to reach the destroyed screen before the test ends.
        waitFor { ++voltas == 20 }
    }
}
