/*
 * Shows one ticket page per Ingresso of a single Evento in a ViewPager. instantiateItem inflates
 * the ticket layout, fills it through initEventoInfo and setData, and adds it to the container;
 * destroyItem removes it again. setNomeUtilizador changes a ticket in the shared list and calls
 * notifyDataSetChanged, and because getItemPosition always answers POSITION_NONE, every page is
 * rebuilt and shows the new name. The edit button reports a 0-based ticket index, and the
 * exclusive-content button passes back the ticket itself.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.Prefs
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlinx.android.synthetic.main.ticket_ingresso.view.*
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * Both callbacks default to no-ops. The ingressos list is shared with the caller, and
 * setNomeUtilizador writes into its items.
 */
class IngressosPagerAdapter(val context: Context, val evento: Evento, val ingressos: List<Ingresso>, val showEditUser: Boolean, val onUserEditClicked: ((index: Int) -> Unit) = {}, val onClickVerConteudoExclusivo:((ingresso: Ingresso) -> Unit) = {}) : PagerAdapter(), AnkoLogger {

    // instantiateItem returns the inflated view itself as the page key, so a page matches only its
    // own view.
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun getCount(): Int {
        return ingressos.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        info { "instanitate Item" }
        val ingresso = ingressos[position]

        val view = LayoutInflater.from(context).inflate(R.layout.ticket_ingresso, container, false)
        // Ticket numbers are 1-based: position 0 of 3 tickets becomes ticket 1 and shows "1/3".
        initEventoInfo(view, ingresso, position + 1)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    private fun initEventoInfo(v: View, ingresso: Ingresso, numIngresso: Int) {
        v.nomeEvento.text = evento.nome
        setData(v)
        v.bgIngresso.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary))
        v.tipoIngresso.text = ingresso.tipoIngresso?.descricao
        // The text is "-" only when local is null and there is no address. Otherwise local and the
        // first address's toString are joined, with nulls dropped: "Templo" plus "Rua A" gives
        // "Templo, Rua A", and a null local gives just "Rua A".
        v.endereco.text = if (evento.local == null && (evento.enderecos == null || evento.enderecos.isEmpty())) "-" else listOf(evento.local,
                (if (evento.enderecos != null && evento.enderecos.isNotEmpty()) evento.enderecos[0].toString() else null)).filterNotNull().joinToString(", ")
        v.nomeInscrito.text = Prefs(context).usuario?.nome

        // Only the first ticket falls back to the logged-in user's name when it has no utilizador;
        // later tickets show empty text.
        if (numIngresso > 1) {
            v.nomeUtilizador.text = ingresso.utilizador ?: ""
        } else {
            if (ingresso.utilizador == null) {
                v.nomeUtilizador.text = Prefs(context).usuario?.nome
            } else {
                v.nomeUtilizador.text = ingresso.utilizador
            }
        }

        if (showEditUser) {
            v.btnEditarUtilizador.visibility = View.VISIBLE
            v.btnEditarUtilizador.setOnClickListener {
                // Converts back to the 0-based position that setNomeUtilizador expects.
                onUserEditClicked(numIngresso - 1)
            }
        } else {
            v.btnEditarUtilizador.visibility = View.GONE
        }

        v.numeroIngresso.text = "$numIngresso/${ingressos.size}"

        if (ingresso.qrCodeUrl != null) {
            v.qrCode.visibility = View.VISIBLE
            Glide.with(context)
                    .load(ingresso.qrCodeUrl)
                    .into(v.qrCode)
        } else v.qrCode.visibility = View.GONE

        // Visibility depends only on enderecos, so text built from local alone stays hidden.
        if (possuiEndereco()){
            v.labelEndereco.visibility = View.VISIBLE
            v.endereco.visibility = View.VISIBLE
        }
        else {
            v.labelEndereco.visibility = View.GONE
            v.endereco.visibility = View.GONE
        }

        // A ticket without its nested event falls back to the event this adapter shows.
        if((ingresso.evento ?: evento).flagPossuiConteudo) {
            v.labelIngressoConteudoExclusivo.visibility = View.VISIBLE
            v.btnVerConteudoExclusivo.visibility = View.VISIBLE
            v.btnVerConteudoExclusivo.setOnClickListener {
                onClickVerConteudoExclusivo(ingresso)
            }
        }
        else {
            v.labelIngressoConteudoExclusivo.visibility = View.GONE
            v.btnVerConteudoExclusivo.visibility = View.GONE
        }
    }

    private fun setData(v: View) {
        // dataInicio must match this pattern, with a numeric offset such as "-0300" after the
        // seconds.
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(evento.dataInicio)
        val format = SimpleDateFormat(dateFormatLocale())
        // Formatting in UTC means the day and hour shown are UTC values, not the device's local
        // time.
        format.timeZone = TimeZone.getTimeZone("UTC")
        val dateStr = format.format(date)
        // dateStr is "dd/MM/yyyy/<hour>"
        val splitDate = dateStr.split("/")
        // Segments 0, 1 and 2 are day, month and year, passed in that order to the R.string.data
        // format.
        v.data.text = context.getString(R.string.data, splitDate[0], splitDate[1], splitDate[2])
        // Segment 3 is the time written by hora_format, so this split only works while that format
        // has no "/".
        v.horario.text = dateStr.split("/")[3]
    }

    fun setNomeUtilizador(nome: String, position: Int) {
        ingressos[position].utilizador = nome
        notifyDataSetChanged()
        info { "setNomeUtilizador $ingressos" }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Every page gets the same bullet as its title, so a title strip shows one dot per ticket.
        return "\u2022"
    }

    private fun possuiEndereco():Boolean{
        return evento.enderecos != null && evento.enderecos.isNotEmpty()

    }

    // Makes the pager rebuild every page on notifyDataSetChanged
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    private fun dateFormatLocale(): String {
        // The hour pattern is appended after a fourth "/", and setData splits on that separator.
        return "dd/MM/yyyy/" + context.getString(R.string.hora_format)
    }
}
