/*
 * Shows each Evento as a ViewPager page inflated from item_evento_main, with its name and period
 * text, and passes the whole Evento to onClickListener on tap. instantiateItem adds the page to
 * the container and returns that same view as the page key. This lets isViewFromObject match the
 * view to its key and lets destroyItem remove it again.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import br.com.ixnorio.igreja.R

class EventosMainPagerAdapter(
        val context: Context,
        val eventos: List<Evento>,
        val onClickListener: (Evento) -> Unit
) : PagerAdapter() {
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount() = eventos.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val evento = eventos[position]
        val view = LayoutInflater.from(context).inflate(R.layout.item_evento_main, container, false)
        val nome = view.findViewById<TextView>(br.com.ixnorio.guara.R.id.titulo)
        val data = view.findViewById<TextView>(br.com.ixnorio.guara.R.id.data)

        nome.text = evento.nome
        data.text = evento.dataRealizacaoString(context)
        view.setOnClickListener {
            onClickListener.invoke(evento)
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
