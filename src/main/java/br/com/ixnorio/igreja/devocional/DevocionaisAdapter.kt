/*
 * Binds a list of Devocional to item rows. onCreateViewHolder inflates item_devocionais, the
 * holder caches its four views once, and onBindViewHolder fills them for each position. Each row
 * reformats dataCadastro into the pattern from R.string.data_format. It shows the first category
 * in upper case or hides that label, loads the image through Glide with a placeholder, and
 * forwards taps to the lambda the activity supplied.
 */
package br.com.ixnorio.igreja.devocional

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.item_devocionais.view.*
import org.jetbrains.anko.AnkoLogger

class DevocionaisAdapter(
    val context: Context,
    val devocionais: List<Devocional>,
    private val clickListener: (Devocional) -> Unit
) : RecyclerView.Adapter<DevocionaisAdapter.DevocionaisViewHolder>(), AnkoLogger {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DevocionaisViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_devocionais, parent, false)
        return DevocionaisViewHolder(view)
    }

    override fun getItemCount(): Int {
        return devocionais.size
    }

    override fun onBindViewHolder(holder: DevocionaisViewHolder, position: Int) {

        val devocional = devocionais[position]

        // Expects input such as "2020-05-10T08:30:00-0300". A string that does not match makes
        // parse throw ParseException, which aborts the bind.
        val dataFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        val data = dataFormat.parse(devocional.dataCadastro)

        // The output pattern comes from resources, so each locale can show the date in its own
        // order.
        val outputDate = SimpleDateFormat(context.getString(R.string.data_format), Locale.getDefault())
        val outDate = outputDate.format(data)

        holder.description.text = devocional.descricao
        holder.data.text = outDate

        // Reset on every bind, so a recycled row reports the item it currently shows, not the one
        // it showed before.
        holder.itemView.setOnClickListener {
            clickListener.invoke(devocional)
        }

        devocional.let { d ->

            holder.categoria.let { c ->

                if (!d.categorias.isNullOrEmpty()) {
                    c.visibility = View.VISIBLE
                    // Only the first category is shown; a null nome leaves the text empty.
                    c.text = d.categorias[0].nome?.toUpperCase()
                } else {
                    c.visibility = View.GONE
                }
            }
        }

        // placeholder_devocionais is shown while the image loads.
        Glide.with(context)
            .load(devocional.image?.url)
            .apply(RequestOptions.placeholderOf(R.drawable.placeholder_devocionais))
            .into(holder.imagem)
    }

    /**
     * Resolves the synthetic view lookups once per holder, so binding does not search the view
     * tree again.
     */
    class DevocionaisViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val description = itemView.description
        val imagem = itemView.imagem
        val data = itemView.data
        val categoria = itemView.categoria
    }

}
