/*
 * Shows a filterable list of podcasts, each row with a title, publish date, play and pause
 * buttons, a progress bar and a share button. Clicks go to the callbacks passed to the
 * constructor. The adapter remembers which podcast id is playing, so rebinding a row shows the
 * right button. The host reports playback back through limparUltimoTocando and
 * atualizaDuracaoTotalAtual, which write into both the full and the filtered list, so the values
 * outlast filtering.
 */
package br.com.ixnorio.igreja.podcast

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class PodcastAdapter(
    val context: Context,
    val podcasts: List<Podcast>,
    private val sharePodcast: (podcast: Podcast) -> Unit,
    private val playClickListener: (podcast: Podcast, progressBar: ProgressBar) -> Unit,
    private val pauseClickListener: (podcast: Podcast) -> Unit
) :
    RecyclerView.Adapter<PodcastAdapter.PodcastViewHolder>(), AnkoLogger {

    /**
     * These are the rows shown now; every bind and the count read this list. It starts as a copy
     * of podcasts, and filtrar replaces it while podcasts stays the source.
     */
    var podcastsMostrar: List<Podcast> = podcasts.toList()

    /**
     * Guarda o id do último Podcast que deu play
     */
    var podcastPlaying = -1

    override fun onBindViewHolder(holder: PodcastViewHolder, position: Int) {
        val podcast = podcastsMostrar[position]
        holder.titulo?.text = podcast.title

        // If parsing fails, date stays null and the row shows an empty date instead of breaking
        // the bind.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ")
        var date: Date? = null

        try {

            date = dateFormat.parse(podcast.date)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }


        val pubDateFormat = SimpleDateFormat(dateFormatLocale())
        // Formatting in UTC keeps the shown date independent of the device time zone.
        pubDateFormat.timeZone = TimeZone.getTimeZone("UTC")

        val pubDate = if (date != null) pubDateFormat.format(date) else ""


        // Mantém apenas a parte dd/MM/yyyy, descartando a hora
        val parts = pubDate.split("/")
        // For example, "05/03/2021/14:30" gives "05/03/2021". An empty pubDate splits into one
        // part and gives an empty date.
        val dateTime =
            if (parts.size >= 3) parts[0] + "/" + parts[1] + "/" + parts[2] else ""

        holder.data?.text = dateTime

        // Listeners are set again on each bind because holders are recycled, so each click must
        // capture the podcast now at this position.
        holder.play.setOnClickListener {
            playClickListener(podcast, holder.progress)
            it.visibility = View.GONE
            holder.pause.visibility = View.VISIBLE
            podcastPlaying = podcast.id

        }

        holder.pause.setOnClickListener {
            it.visibility = View.GONE
            holder.play.visibility = View.VISIBLE
            podcastPlaying = -1

            // The bar's value is saved before the pause callback runs, so a later bind puts the
            // bar back there.
            podcast.ultimaPosicao = holder.progress.progress

            pauseClickListener(
                podcast
            )
        }

        // Both branches set both buttons, so a recycled holder never keeps another row's play or
        // pause state.
        if (podcastPlaying == podcast.id) {
            holder.play.visibility = View.GONE
            holder.pause.visibility = View.VISIBLE
        } else {
            holder.play.visibility = View.VISIBLE
            holder.pause.visibility = View.GONE
        }

        holder.progress.max = podcast.duracaoTotal
        holder.progress.progress = podcast.ultimaPosicao

        info { "onBindViewHolder" }
        holder.compartilhar.setOnClickListener {
            sharePodcast(podcast)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastViewHolder =
        PodcastViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_podcast, parent, false)
        )

    override fun getItemCount(): Int = podcastsMostrar.size

    /**
     * The slash after the year lets onBindViewHolder split the text and drop the time part.
     */
    fun dateFormatLocale(): String {
        return "dd/MM/yyyy/" + context.getString(R.string.hora_format)
    }

    /**
     * Filtra a listagem pelo título
     */
    fun filtrar(query: String) {
        // An empty query matches every title, which brings back the full list.
        podcastsMostrar = podcasts.filter { it.title.contains(query, ignoreCase = true) }
        notifyDataSetChanged()
    }

    class PodcastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), AnkoLogger {
        val titulo: TextView? = itemView.findViewById(br.com.ixnorio.guara.R.id.titulo)
        val data: TextView? = itemView.findViewById(br.com.ixnorio.guara.R.id.data)
        val play: ImageView = itemView.findViewById(R.id.play)
        val pause: ImageView = itemView.findViewById(R.id.pause)
        val compartilhar: ImageView = itemView.findViewById(R.id.compartilhar)
        val progress: ProgressBar = itemView.findViewById(R.id.progressBar)
    }

    fun limparBtnsPlay() {
        podcastPlaying = -1
        notifyDataSetChanged()
    }

    /**
     * Guarda a posição de onde parou de ouvir
     */
    fun limparUltimoTocando(ultimaPosicao: Int) {
        // This must run before podcastPlaying is reset below. Only the shown row is redrawn; a
        // podcast hidden by the filter is updated in podcasts only.
        val indexPodcastMostrar = podcastsMostrar.indexOfFirst { it.id == podcastPlaying }

        if (indexPodcastMostrar >= 0) {
            podcastsMostrar[indexPodcastMostrar].ultimaPosicao = ultimaPosicao
            notifyItemChanged(indexPodcastMostrar)
        }
        val indexPodcast = podcasts.indexOfFirst { it.id == podcastPlaying }
        if (indexPodcast >= 0)
            podcasts[indexPodcast].ultimaPosicao = ultimaPosicao

        podcastPlaying = -1
    }

    /**
     * Guarda o tamanho total do audio para exibir na barra de progresso
     */
    fun atualizaDuracaoTotalAtual(duracaoTotal: Int) {
        // Nothing is notified here, so the new maximum appears when the row is next bound.
        val indexPodcastMostrar = podcastsMostrar.indexOfFirst { it.id == podcastPlaying }
        if (indexPodcastMostrar >= 0)
            podcastsMostrar[indexPodcastMostrar].duracaoTotal = duracaoTotal

        val indexPodcast = podcasts.indexOfFirst { it.id == podcastPlaying }
        if (indexPodcast >= 0)
            podcasts[indexPodcast].duracaoTotal = duracaoTotal
    }
}
