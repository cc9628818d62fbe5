/*
 * Binds each Celula to a list row showing its image, name, first meeting's weekday and start time,
 * and a wrap of tag chips for its categories and one address. The caller's list stays fixed;
 * filter builds a new displayed copy from it and redraws every row. Tag chips are built in a post
 * callback after the title is laid out, so the tag row's line limit can depend on how many lines
 * the title takes. Tapping a row hands the bound Celula to the caller's lambda.
 */
package br.com.ixnorio.igreja.celula

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.FlowLayout.FlowLayout
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.mapIntToDiaRecorrente

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import java.text.SimpleDateFormat
import java.util.TimeZone

import org.jetbrains.anko.AnkoLogger

class CelulasAdapter(
    val context: Context,
    val celulas: List<Celula>,
    val clickListener: (Celula) -> Unit
) : RecyclerView.Adapter<CelulasAdapter.CelulasViewHolder>(), AnkoLogger {

    /**
     * A separate copy, so filtering never touches the caller's list; getItemCount and
     * onBindViewHolder read only this one.
     */
    private var celulasMostrar = celulas.toList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CelulasViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_celula, parent, false)
        return CelulasViewHolder(view)
    }

    override fun getItemCount(): Int = celulasMostrar.size

    override fun onBindViewHolder(holder: CelulasViewHolder, position: Int) {
        val celula = celulasMostrar[position]

        // The corner radius of 10 is in pixels, so the rounding looks smaller on denser screens.
        Glide.with(context)
          .load(celula.image?.url)
          .placeholder(R.drawable.placeholder_celula)
          .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
          .into(holder.imagem)

        holder.titulo.text = celula.nome
        // Only the first meeting is shown, and a null or empty meetings list gives empty text.
        // With a start time the text is the weekday, a space, the separator string, a space and
        // the time, formatted with the hora_format pattern in UTC so the device's zone does not
        // shift the stored time. A new SimpleDateFormat is built on every bind.
        holder.dataHora.text = "${celula.reunioes?.takeIf { it.isNotEmpty() }?.let { reunioes ->
                val reuniao = reunioes[0]
                "${reuniao.diaDaSemana.mapIntToDiaRecorrente(context)}${reuniao.horarioInicio?.let {
                    " ${context.getString(R.string.evento_sep_time)}${
                        SimpleDateFormat(context.getString(R.string.hora_format)).run {
                            timeZone = TimeZone.getTimeZone("UTC")
                            " ${format(it)}"
                        }
                    }"
                } ?: ""}"
            } ?: ""}"


        // Runs after the pending layout pass, so lineCount reflects the wrapped title; read
        // synchronously on a fresh bind it could still be 0.
        holder.titulo.post {
            // A two-line title leaves room for one tag line; any other count allows two.
            holder.layoutTags.maxLines = if(holder.titulo.lineCount == 2) 1 else 2
            // Holders are recycled, so the previous item's chips must be cleared before adding
            // this item's.
            holder.layoutTags.removeAllViews()
            (celula.categorias?.map { it.nome }
                ?: listOf()).forEach { box ->
                val boxView =
                    LayoutInflater.from(context).inflate(R.layout.item_tag_celula, holder.layoutTags, false)
                // Alpha runs from 0 to 255, so 39 leaves the chip background faint behind the
                // text.
                boxView.findViewById<TextView>(R.id.textTag).background.alpha = 39
                boxView.findViewById<TextView>(R.id.textTag).text = box
                holder.layoutTags.addView(boxView)
            }
            // Only the first address becomes a chip; an empty or null list adds none.
            celula.enderecos?.takeIf { it.isNotEmpty() }?.get(0)?.let { endereco ->
                val pais = Prefs(context).infoIgreja?.pais
                // Churches in Brazil show only the neighbourhood; elsewhere the full address is shown
                if (pais == "BR") {
                    celula.enderecos?.get(0)?.bairro?.takeIf { it.isNotEmpty() }?.let { bairro ->
                        val boxView =
                            LayoutInflater.from(context).inflate(R.layout.item_tag_celula, holder.layoutTags, false)
                        boxView.findViewById<TextView>(R.id.textTag).background.alpha = 39
                        boxView.findViewById<TextView>(R.id.textTag).text = bairro
                        holder.layoutTags.addView(boxView)
                    }
                } else {
                    // Null parts are dropped and the rest joined with ", ", so a number and a city
                    // alone give "12, City"; if all four are null the string is empty and no chip
                    // is added.
                    listOfNotNull(endereco.numero, endereco.logradouro, endereco.cidade, endereco.estado).joinToString().takeIf { it.isNotEmpty() }?.let { endereco ->
                        val boxView =
                            LayoutInflater.from(context).inflate(R.layout.item_tag_celula, holder.layoutTags, false)
                        boxView.findViewById<TextView>(R.id.textTag).background.alpha = 39
                        boxView.findViewById<TextView>(R.id.textTag).text = endereco
                        holder.layoutTags.addView(boxView)
                    }
                }
            }
        }



        // Set again on every bind so a recycled row reports its current Celula, not the one it
        // showed before.
        holder.itemView.setOnClickListener {
            clickListener.invoke(celula)
        }
    }

    /**
     * A row matches when the query appears, ignoring case, in its name, any category name or any
     * address neighbourhood; an empty query restores the full list. Every row is rebound
     * afterwards.
     */
    fun filter(query: String) {
        celulasMostrar = if (query.isNotEmpty()) {
            celulas.filter { celula ->
                celula.nome?.contains(query, ignoreCase = true) == true ||
                  celula.categorias?.any { categoria -> categoria.nome?.contains(query, ignoreCase = true) == true } == true ||
                    celula.enderecos?.any { endereco -> endereco.bairro?.contains(query, ignoreCase = true) == true } == true
            }
        } else celulas.toList()
        notifyDataSetChanged()
    }

    /**
     * The views are looked up once per holder and reused on each bind.
     */
    class CelulasViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imagem = itemView.findViewById<ImageView>(R.id.imagem)
        val titulo = itemView.findViewById<TextView>(R.id.titulo)
        val dataHora = itemView.findViewById<TextView>(R.id.dataHora)
        val layoutTags = itemView.findViewById<FlowLayout>(R.id.layoutTags)
    }

}
