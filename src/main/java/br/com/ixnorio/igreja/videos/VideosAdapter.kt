/*
 * Binds a fixed list of videos to item_video rows. Each row shows the title, a cover image loaded
 * by Glide and a formatted date. Tapping the image calls onClickListener with that row's video.
 * The share button is wired and shown only when onShareClickListener is non-null, so one choice
 * applies to every row.
 */
package br.com.ixnorio.igreja.videos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

import java.text.SimpleDateFormat

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class VideosAdapter(
        val context: Context,
        val videos: List<Video>,
        val onClickListener: (Video) -> Unit,
        val onShareClickListener: ((Video) -> Unit)?
    ) : RecyclerView.Adapter<VideosAdapter.VideosViewHolder>(), AnkoLogger {

    /**
     * Each view is looked up once per inflated row and kept for reuse. A view missing from the
     * layout stays null and is skipped when binding. The exception is btnCompartilhar, which is
     * asserted with !! in onBindViewHolder.
     */
    class VideosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titulo : TextView? = itemView.findViewById(br.com.ixnorio.guara.R.id.titulo)
        val imagem : ImageView? = itemView.findViewById(br.com.ixnorio.guara.R.id.imagem)
        val btnCompartilhar : ConstraintLayout? = itemView.findViewById(R.id.content_share)
        val data: TextView? = itemView.findViewById(br.com.ixnorio.guara.R.id.data)
    }

    override fun onBindViewHolder(holder: VideosViewHolder, position: Int) {
        val v = videos[position]

        holder.titulo?.text = v.title
        // The cover is first center-cropped to fill the view, then rounded with a 15 px corner
        // radius. This way the corners apply to the cropped shape.
        holder.imagem?.let { Glide.with(context).load(v.coverLink).apply(RequestOptions().transform(CenterCrop(), RoundedCorners(15))).into(it) }
        holder.imagem?.setOnClickListener { onClickListener(v) }
        info { "video ${Gson().toJson(v)}" }
        // The pattern comes from the video_data_format string. A null date writes an empty string,
        // so a recycled row does not keep the previous video's date.
        holder.data?.text = v.date?.let { SimpleDateFormat(context.getString(R.string.video_data_format)).format(it) } ?: ""

        // Visibility is set in both branches because rows are recycled.
        if(onShareClickListener != null) {
            holder.btnCompartilhar!!.setOnClickListener { onShareClickListener.invoke(v) }
            holder.btnCompartilhar.visibility = VISIBLE
        } else {
            holder.btnCompartilhar!!.visibility = GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideosViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false)
        return VideosViewHolder(v)
    }

    override fun getItemCount(): Int {
        return videos.size
    }
}
