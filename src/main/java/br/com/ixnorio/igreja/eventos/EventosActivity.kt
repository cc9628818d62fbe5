/*
 * Lists upcoming events and courses on a two-page ViewPager, with two TextViews acting as tabs. On
 * every resume it fetches all entries through eventoViewModel and splits them by tipo into courses
 * and events. It then builds a fresh adapter with events on page 0 and courses on page 1, and
 * hides the tab bar when there are no courses. Tab clicks move the pager, and page changes restyle
 * the tabs, so the highlighted tab follows the visible page. A null background on the events tab
 * is the shared marker that the courses page was last chosen.
 */
package br.com.ixnorio.igreja.eventos

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.Prefs

import org.jetbrains.anko.indeterminateProgressDialog

class EventosActivity : BaseActivity() {

    lateinit var prefs: Prefs

    /**
     * Both lists are assigned only inside the getEventos callback, before setupViewPager reads
     * them; reading either before the first load completes throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cursos: MutableList<Evento>
    lateinit var eventos: MutableList<Evento>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eventos)

        prefs = Prefs(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar title comes from the "titulo" intent extra.
        initDarkToolbar(toolbar, intent.getStringExtra("titulo"))

        // Highlights the courses tab with the white background and dark text, clears the events
        // tab, and shows page 1.
        findViewById<TextView>(R.id.proximosCursosTab).setOnClickListener {
            findViewById<TextView>(R.id.proximosCursosTab).background = resources.getDrawable(R.drawable.bg_tab_layout_white)
            findViewById<TextView>(R.id.proximosCursosTab).setTextColor(resources.getColor(R.color.colorPrimaryDark))

            findViewById<TextView>(R.id.proximosEventosTab).background = null
            findViewById<TextView>(R.id.proximosEventosTab).setTextColor(resources.getColor(R.color.white))

            // Changing the page also fires onPageSelected, which applies the same styling again.
            findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        }

        findViewById<TextView>(R.id.proximosEventosTab).setOnClickListener {
            findViewById<TextView>(R.id.proximosEventosTab).background = resources.getDrawable(R.drawable.bg_tab_layout_white)
            findViewById<TextView>(R.id.proximosEventosTab).setTextColor(resources.getColor(R.color.colorPrimaryDark))

            findViewById<TextView>(R.id.proximosCursosTab).background = null
            findViewById<TextView>(R.id.proximosCursosTab).setTextColor(resources.getColor(R.color.white))

            findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        }
    }

    fun initEventos() {
        // The dialog blocks the screen until the callback runs, and it is dismissed first whether
        // or not data arrived.
        val retrieveProgress = indeterminateProgressDialog(getString(R.string.eventos_buscando)) {}

        eventoViewModel.getEventos(this) { eventos ->
            retrieveProgress.dismiss()

            // Fresh lists on each load keep a resumed activity from appending the same entries
            // twice.
            cursos = arrayListOf()
            this.eventos = arrayListOf()

            // A null result leaves both lists empty, which hides the tab bar and gives two empty
            // pages.
            if (eventos != null) {
                for (index in eventos.indices) {
                    // This is an exact, case-sensitive match, so for tipos "Curso", "Culto" and
                    // "curso" one entry becomes a course and two become events.
                    if (eventos[index].tipo.equals("Curso")) {
                        cursos.add(eventos[index])
                    } else {
                        this.eventos.add(eventos[index])
                    }
                }
            }

            // The tab bar is shown only when at least one course exists.
            if (!cursos.isEmpty()) {

                setupViewPager(findViewById<ViewPager>(R.id.viewPager), true)

            } else {

                setupViewPager(findViewById<ViewPager>(R.id.viewPager), false)
            }
        }
    }

    /**
     * Both pages are always added; cursosOn only controls whether the tabs are visible, so page 1
     * exists even with an empty course list.
     */
    private fun setupViewPager(viewPager: ViewPager?, cursosOn: Boolean) {

        if(cursosOn) {
            findViewById<ConstraintLayout>(R.id.tab_layout).visibility = View.VISIBLE
        }else{
            findViewById<ConstraintLayout>(R.id.tab_layout).visibility = View.GONE
        }
        // Each load builds a new adapter on the support fragment manager, replacing the pages from
        // the previous load.
        val adapter = Adapter(supportFragmentManager)


        val cursosFragment = EventoFragment.newInstanceCursos(cursos)

        // The order of these calls fixes the indices: events at 0 and courses at 1, which the tab
        // clicks and onPageSelected rely on.
        adapter.addFragment(EventoFragment.newInstanceEventos(eventos))
        adapter.addFragment(cursosFragment)

        viewPager?.adapter = adapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Mirrors the tab-click styling so that swiping updates the tabs too.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        findViewById<TextView>(R.id.proximosEventosTab).background = resources.getDrawable(R.drawable.bg_tab_layout_white)
                        findViewById<TextView>(R.id.proximosEventosTab).setTextColor(resources.getColor(R.color.colorPrimaryDark))

                        findViewById<TextView>(R.id.proximosCursosTab).background = null
                        findViewById<TextView>(R.id.proximosCursosTab).setTextColor(resources.getColor(R.color.white))
                    }
                    1 -> {
                        findViewById<TextView>(R.id.proximosCursosTab).background = resources.getDrawable(R.drawable.bg_tab_layout_white)
                        findViewById<TextView>(R.id.proximosCursosTab).setTextColor(resources.getColor(R.color.colorPrimaryDark))

                        findViewById<TextView>(R.id.proximosEventosTab).background = null
                        findViewById<TextView>(R.id.proximosEventosTab).setTextColor(resources.getColor(R.color.white))
                    }
                }
            }

        })
        // Only choosing the courses page leaves the events tab without a background, so a reload
        // on resume returns to courses instead of the adapter's first page.
        if (findViewById<TextView>(R.id.proximosEventosTab).background == null) {
            viewPager?.currentItem = 1
        }
    }

    /**
     * Pages are served from this list in the order they were added, and the page count is the list
     * size. A state adapter removes the pages it destroys, so the next load's adapter shows its own
     * fragments rather than those the manager still holds under the same tags.
     */
    private class Adapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
        val fragments: MutableList<Fragment> = mutableListOf()

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        fun addFragment(fragment: Fragment) {
            fragments.add(fragment)
        }
    }

    /**
     * Reloading here, rather than only in onCreate, fetches the lists again each time the activity
     * returns to the foreground.
     */
    override fun onResume() {
        super.onResume()

        initEventos()
    }
}
