/*
 * Binds each Ministerio from a list fixed at construction to an `item_ministerios` row. A row
 * shows the name, optional responsible, email and phone lines, and a Glide-loaded image. A tap
 * hands the item's id to the lambda given by the caller. The holder's views are nullable, so a
 * view missing from the layout is skipped by the safe calls.
 */
package br.com.ixnorio.igreja.ministerios

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.item_ministerios.view.*

class MinisteriosAdapter(
    val context: Context,
    val ministerios: List<Ministerio>,
    private val clickListener: (id: Int) -> Unit
) :
    RecyclerView.Adapter<MinisteriosAdapter.MinisteriosViewHolder>() {

    override fun onBindViewHolder(holder: MinisteriosViewHolder, position: Int) {
        val ministerio = ministerios[position]

        Log.d("ministerio", ministerio.nome)

        // The listener is set on every bind because holders are recycled. Capturing `ministerio`
        // here makes a tap report the id of the item now shown, not of an earlier one.
        holder.itemView.setOnClickListener {
            clickListener(ministerio.id)
        }

        holder.nome?.text = ministerio.nome

        val responsavel = ministerio.responsavel
        val email = ministerio.email
        val telefone = ministerio.telefone

        // Fields that are empty or hold a placeholder (" " or "-") are hidden
        if (responsavel != null && responsavel.isNotEmpty() && responsavel != " " && responsavel != "-") {
            // Visibility is set in both branches because a recycled holder may still be GONE from
            // a row whose value was "-", " " or empty.
            holder.responsavel?.visibility = View.VISIBLE
            // The label string is a format resource that takes the responsible name as its
            // argument.
            holder.responsavel?.text =
                context.getString(R.string.ministerio_responsavel_label, responsavel)
        } else {
            holder.responsavel?.visibility = View.GONE
        }

        if (email != null && email.isNotEmpty() && email != " " && email != "-") {
            holder.email?.visibility = View.VISIBLE
            holder.email?.text = email
        } else {
            holder.email?.visibility = View.GONE
        }

        if (telefone != null && telefone.isNotEmpty() && telefone != " " && telefone != "-") {
            holder.telefone?.visibility = View.VISIBLE
            holder.telefone?.text = telefone
        } else {
            holder.telefone?.visibility = View.GONE
        }

        // Glide first center-crops the image to the view, then rounds its corners with a 15-pixel
        // radius. The placeholder drawable shows while loading.
        holder.imagem?.let {
            Glide.with(context)
                .load(ministerio.imageName)
                .apply(
                    RequestOptions()
                        .transform(
                            CenterCrop(),
                            RoundedCorners(15)
                        )
                        .placeholder(R.drawable.placeholder_ministerios)
                )
                .into(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MinisteriosViewHolder {
        // Passing `parent` with `attachToRoot` false lets the row's layout params resolve while
        // RecyclerView attaches the view itself.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_ministerios, parent, false)
        return MinisteriosViewHolder(view)
    }

    override fun getItemCount() = ministerios.size

    // Holds the row's views, looked up once per inflated row so each bind reuses them.
    class MinisteriosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nome: TextView? = itemView.nome
        val responsavel: TextView? = itemView.responsavel
        val email: TextView? = itemView.email
        val telefone: TextView? = itemView.telefone
        val imagem: ImageView? = itemView.imagem
    }
}
