/*
 * Supplies ViewPager pages, one per culto, each inflated from the layout given at construction and
 * filled with a title, a date line and an image. instantiateItem adds the page to the container
 * and returns the view itself as the page key. That is why isViewFromObject compares view and key
 * directly and destroyItem removes the key as a view.
 */
package br.com.ixnorio.igreja.cultos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.mapIntToDia

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class CultosMainPagerAdapter(val context: Context,
                             val itemLayoutRes: Int,
                             val cultos: List<Culto>) : PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return cultos.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        cultos[position].let {
            val view = LayoutInflater.from(context).inflate(itemLayoutRes, container, false)

            view.findViewById<TextView>(R.id.tituloCulto).text = it.titulo

            view.findViewById<TextView>(R.id.dataCulto).text =

                    it.recorrenciaShow?.let {
                        // A recurrence with a non-empty hour shows the plural day name and the
                        // hour. A blank hour yields null, so the date branch below is used
                        // instead.
                        if (!it.horaString(context).isNullOrEmpty()) {
                            "${it.diaSemana.mapIntToDia(context).split("-")[0]}s ${context.getString(R.string.evento_sep_time)} ${it.horaString(context)} "
                        } else {
                            null
                        }
                    } ?: it.data?.let {
                        // Dated entries show date and hour, both formatted in UTC. With neither a
                        // usable recurrence nor a date, the line is empty.
                        val data = SimpleDateFormat(context.getString(R.string.data_format), Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(it)
                        val hora = SimpleDateFormat(context.getString(R.string.hora_format), Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(it)

                        "$data ${context.getString(R.string.evento_sep_time)} $hora"
                    } ?: run { "" }


            // Glide loads into the page's ImageView, showing the placeholder while loading.
            Glide.with(context)
                    .load(it.image?.url)
                    .placeholder(R.drawable.menu_aovivo)
                    .into(view.findViewById(R.id.imagemCulto) as ImageView)

            container.addView(view)

            return view
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)

    }
}
