/*
 * A Robolectric test that opens the news list, taps the first item and checks the news screen it
 * leads to. The list passes the tapped Noticia as a serializable extra, and the detail screen is
 * built from that same intent. The default time zone is set to São Paulo for the test, because the
 * shown time depends on it, and is put back in finally since the setting is JVM-wide.
 */
package br.com.ixnorio.igreja.noticias

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.ixnorio.guara.R
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.holderAt
import br.com.ixnorio.igreja.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NoticiasTest {

    @Test
    fun newsListOpensTheNewsWithItsAuthorDateAndImages() {
        freshApp()
        val zone = TimeZone.getDefault()
        // With this zone the news time shows as 19:30; another default zone would move the hour.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
        try {
            val lista = Robolectric.buildActivity(NoticiasActivity::class.java).setup().get()
            val recycler = lista.findViewById<RecyclerView>(R.id.recycler)
            waitFor { recycler.adapter != null }
            // Only the active news of the church.
            assertEquals(listOf(1, 2), (recycler.adapter as NoticiasAdapter).noticias.map { it.id })
            holderAt(recycler, 0).itemView.performClick()
            val aberta = shadowOf(lista).nextStartedActivity
            // The tapped news travels as the Serializable extra "noticia", and its author is read
            // back from it.
            assertEquals("Pastor João", (aberta.getSerializableExtra("noticia") as Noticia).userName)

            val detalhe = Robolectric.buildActivity(NoticiaActivity::class.java, aberta).setup().get()
            val data = detalhe.findViewById<TextView>(R.id.data)
            waitFor { data.text.isNotEmpty() }
            assertEquals("Culto de Páscoa", detalhe.findViewById<TextView>(R.id.titulo).text.toString())
            // The text is the failure message; only the tail with the year and time is checked, so
            // the wording of day and month is not pinned.
            assertTrue(data.text.toString(), data.text.endsWith("2026 às 19:30"))
            // Two pages in the image pager, one for each image of the news.
            assertEquals(2, detalhe.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
