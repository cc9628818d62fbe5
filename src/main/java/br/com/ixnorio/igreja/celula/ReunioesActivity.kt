/*
 * Shows a cell's header (image, name, first recurring meeting day and time, category and
 * neighbourhood tags) and the list of its recorded meetings. The Celula comes from the intent, and
 * the meetings come from celulasViewModel. Loading runs on both create and resume, so the screen
 * refreshes when the user returns from another activity. When the logged-in user's id matches the
 * leader's id, the report button is shown. In that case a left swipe on a row loads that meeting's
 * details and opens the report screen with them, and the button opens the same screen without
 * them.
 */
package br.com.ixnorio.igreja.celula

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.mapIntToDiaRecorrente

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.text.SimpleDateFormat
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_reunioes.*
import kotlinx.android.synthetic.main.item_tag_celula.view.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ReunioesActivity : BaseActivity() {

    private lateinit var celula: Celula
    private var lider: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reunioes)
        initDarkToolbar(toolbar, getString(R.string.celula_reuniao_titulo))

        getInfoExtra()
    }

    override fun onResume() {
        super.onResume()
        getInfoExtra()
    }

    private fun getInfoExtra(){
        if(intent.hasExtra("celula")){
            // If the "celula" extra is missing, the else branch shows an error and closes the
            // screen instead.
            celula = intent.getSerializableExtra("celula") as Celula
            val progresso = indeterminateProgressDialog(getString(R.string.celula_detalhe_loading, termoCelula))
            // The cell id must be non-null here, because the !! throws otherwise.
            celulasViewModel.getReunioes(celula.id!!) {
                progresso.dismiss()
                // This must run before initInfoCelula, which reads lider when building the adapter
                // and deciding on swipe and button setup.
                verificaLider(celula)
                // The meeting list passed in may be null, and initInfoCelula then leaves the list
                // untouched.
                initInfoCelula(celula, it)
            }
        } else {
            val msgErroData = getString(R.string.celula_detalhe_erro, termoCelula)
            toast(msgErroData)
            finish()
        }
    }

    private fun verificaLider(celula: Celula){
        val prefs = Prefs(this)

        if(prefs.usuario?.id == celula.lider?.id) {
            lider = true
            btn_reportar_reuniao.visibility = View.VISIBLE
        } else btn_reportar_reuniao.visibility = View.GONE
    }

    private fun initInfoCelula(celula: Celula, reunioes: List<ReuniaoCelula>?){
        // Informação da celula
        Glide.with(this)
                .load(celula.image?.url)
                .placeholder(R.drawable.placeholder_celula)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
                .into(imagemCelula)
        titulo.text = celula.nome

        // Only the cell's first recurring meeting is shown. Its weekday text is followed, when a
        // start time exists, by the separator string and the time, and the whole becomes "" when
        // there are no meetings.
        dataHora.text = celula.reunioes?.let { _reunioes ->
            return@let if (_reunioes.isNotEmpty()) {
                val reuniao =  _reunioes[0]
                var txtMostrar = reuniao.diaDaSemana.mapIntToDiaRecorrente(this).toString()

                reuniao.horarioInicio?.let {
                    val formatTime = SimpleDateFormat(getString(R.string.hora_format))
                    // Formatting in UTC keeps the device's own time zone from shifting the
                    // displayed hour.
                    formatTime.timeZone = TimeZone.getTimeZone("UTC")
                    txtMostrar += " ${getString(R.string.evento_sep_time)} ${formatTime.format(it)}"
                }

                txtMostrar
            } else ""
        } ?: ""

        // Posting waits until the title has been laid out, so lineCount reflects the real
        // wrapping.
        titulo.post {
            // A title wrapping to two lines leaves one line for tags, and any other count allows
            // two.
            val linhasTitulo = if (titulo.lineCount == 2) 1 else 2
            layoutTags.maxLines = linhasTitulo
            // This runs again on every resume, so the previous load's tags are cleared first.
            layoutTags.removeAllViews()
            (celula.categorias?.map { it.nome } ?: listOf<String>()).let { tags ->
                for (tag in tags) {
                    val item = layoutInflater.inflate(R.layout.item_tag_celula, layoutTags, false)
                    item.textTag.background.alpha = 39 //15% opacidade do backgroud
                    item.textTag.text = tag
                    layoutTags.addView(item)
                }
            }

            // The neighbourhood of the first address becomes one extra tag, but only when that
            // text is non-empty.
            celula.enderecos?.takeIf { it.isNotEmpty() }?.get(0)?.bairro?.let {
                if (it.isNotEmpty()) {
                    val item = layoutInflater.inflate(R.layout.item_tag_celula, layoutTags, false)
                    item.textTag.background.alpha = 39 //15% opacidade do backgroud
                    item.textTag.text = it
                    layoutTags.addView(item)
                }
            }
        }

        reunioes?.let { _reunioes ->
            recyclerReunioes.layoutManager = LinearLayoutManager(this)
            // The adapter gets lider, and a row tap opens ReuniaoActivity with the cell id and
            // that row's meeting id.
            recyclerReunioes.adapter = ReuniaoRegistroAdapter(this, _reunioes, lider) {
                startActivity<ReuniaoActivity>("idCelula" to celula.id,
                                                "idReuniao" to it.id)
            }
            (recyclerReunioes.adapter as ReuniaoRegistroAdapter).notifyDataSetChanged()
        }

        if(lider){
            initSwipe(recyclerReunioes)
            reportarReuniao()
        }
    }

    // Editar
    private fun initSwipe(recyclerView: RecyclerView) {
        val p = Paint()
        // Passing ACTION_STATE_IDLE as drag flags means no drag directions, so only a left swipe
        // is handled.
        val itemTouchHelperCallback = object : ItemTouchHelper.SimpleCallback (ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT) {
            private var swipeBack: Boolean = false

            // The swipe does not remove the row. Its position is used to load that meeting for
            // editing.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition
                editarReportarReuniao(position)
            }

            override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
                if (swipeBack) {
                    swipeBack = false
                    return 0
                }
                return super.convertToAbsoluteDirection(flags, layoutDirection)
            }

            // On a left swipe dX is negative, so the rectangle spans from the row's right edge
            // back to the swiped offset. With a row height of 90, width is 30 and the icon fills
            // right-60..right-30 by top+30..bottom-30, a 30×30 square.
            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    val itemView: View = viewHolder.itemView
                    val height = itemView.bottom.toFloat() - itemView.top.toFloat()
                    val width = height / 3

                    p.color = ContextCompat.getColor(this@ReunioesActivity, R.color.colorPrimary)

                    val background = RectF(itemView.right.toFloat() + dX, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat())
                    c.drawRect(background, p)
                    val icon = BitmapFactory.decodeResource(resources, R.drawable.ic_editarperfil)
                    val icon_dest = RectF(itemView.right.toFloat() - 2 * width, itemView.top.toFloat() + width, itemView.right.toFloat() - width, itemView.bottom.toFloat() - width)
                    c.drawBitmap(icon, null, icon_dest, p)
                }
                // The super call still moves the row itself by dX, after the background is drawn
                // beneath it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }
            // Returning false rejects any move, so rows are never reordered.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }
        }
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    private fun editarReportarReuniao( position: Int){
        val adapter = recyclerReunioes.adapter as ReuniaoRegistroAdapter
        // The value returned by the adapter for this position is passed on as the meeting id.
        val idReuniao = adapter.getItem(position)

        val progresso = indeterminateProgressDialog(getString(R.string.celula_detalhe_loading, termoCelula))
        // A null cell id falls back to 0 here rather than throwing.
        celulasViewModel.getDetalhesReuniao(celula.id ?: 0, idReuniao) {
            progresso.dismiss()
            // Compared with the button's launch, this adds the loaded meeting details as the
            // "reportarReuniao" extra.
            startActivity<ReportarReuniaoActivity>("celulaReportarReuniao" to celula, "reportarReuniao" to it)
        }
        (recyclerReunioes.adapter as ReuniaoRegistroAdapter).notifyDataSetChanged()
    }

    private fun reportarReuniao(){
        // Opens the report screen with only the cell, without any meeting details.
        btn_reportar_reuniao.setOnClickListener {
            startActivity<ReportarReuniaoActivity>("celulaReportarReuniao" to celula)
        }
    }

}
