/*
 * Drives the information step of a cell meeting report: it inflates the form, masks date and time
 * input, and prefills fields from an existing ReuniaoCelula when one is given. A yes/no radio
 * group switches between the meeting fields and the reason field and reports the choice through
 * callback. A second radio group switches between the study and free-topic subject fields. The
 * host and study pickers open dialogs that write the chosen ids into the companion's
 * anfitriaoEscolhido and estudoEscolhido. Every setup step goes through requireView(), so all of
 * it runs from onViewCreated, once the view exists.
 */
package br.com.ixnorio.igreja.celula

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.TimePicker

import androidx.fragment.app.Fragment

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.Mask

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.jetbrains.anko.alert

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Everything the form shows arrives through constructor parameters. callback receives true while
 * the form is in meeting-happened mode and false in no-meeting mode, both during setup and on
 * every change of the yes/no radio.
 */
class ReportarReuniaoInformacoesFragment(
        val celula: Celula,
        val estudos: List<EstudoReportarReuniao>?,
        val reuniao: ReuniaoCelula?,
        val celulaViewModel: CelulaViewModel,
        val callback: (Boolean) -> Unit
) : Fragment() {

    /**
     * The chosen host and study ids live in the companion, so every instance shares them. They
     * start at 0, and nothing in this class resets them; only a pick or a prefill from reuniao
     * overwrites them.
     */
    companion object {
        var anfitriaoEscolhido = 0
        var estudoEscolhido = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it to container, because the fragment machinery
        // adds the returned view itself.
        val view = inflater.inflate(R.layout.fragment_reportar_reuniao_informacoes, container, false)

        val dataReuniao = view.findViewById<EditText>(R.id.dataReuniao)
        val horaInicioReuniao = view.findViewById<EditText>(R.id.horaInicioReuniao)
        val horaFimReuniao = view.findViewById<EditText>(R.id.horaFimReuniao)

        // Each Mask is bound to its own field, so the date field and both time fields are
        // formatted independently as the user types.
        dataReuniao.addTextChangedListener(Mask("##/##/####", dataReuniao))
        horaInicioReuniao.addTextChangedListener(Mask("##:##", horaInicioReuniao))
        horaFimReuniao.addTextChangedListener(Mask("##:##", horaFimReuniao))

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: capturaDataAtual writes today's date, and selecionaData then
        // overwrites it with reuniao.data when that is present. The host picker and the host
        // prefill are set up only inside the getParticipantes callback, not in this sequence.
        configuraListaParticipantes()
        capturaDataAtual()
        // This step already calls callback once, during view creation, with the initial yes/no
        // state.
        habilitarCampoHouveReuniao()
        selecionaData()
        capturaHoraInicio()
        capturaHoraFim()
        getEstudo(estudos)
    }

    private fun configuraListaParticipantes() {
        // Requires a non-null celula.id. The list is built only when the view model returns a
        // non-null result and the fragment still has its view.
        celulaViewModel.getParticipantes(celula.id!!) { participantes ->
            if (participantes != null && view != null) {
                // Leader and co-leader come first, followed by the participants in alphabetical order
                val participantesOrdenadosList: MutableList<Participantes> = mutableListOf()

                // The leader and co-leader are wrapped as Participantes with no extra data. A
                // missing sobrenome becomes an empty string, so the host text shows an empty
                // surname rather than the word null.
                if (celula.lider != null) {
                    participantesOrdenadosList.add(Participantes(celula.lider?.id, UsuarioParticipante(celula.lider!!.id, celula.lider!!.email, celula.lider!!.nome, celula.lider!!.sobrenome ?: "", null, null, null)))
                }

                if (celula.coLider != null) {
                    participantesOrdenadosList.add(Participantes(celula.coLider!!.id, UsuarioParticipante(celula.coLider!!.id, celula.coLider!!.email, celula.coLider!!.nome, celula.coLider!!.sobrenome ?: "", null, null, null)))
                }

                val participantesList = ArrayList<Participantes>()
                for (p in participantes)
                    participantesList.add(p)

                // Sorting on the upper-cased name makes the order ignore case. For example, ana,
                // Bruno and carla compare as ANA, BRUNO, CARLA and keep that order, while a plain
                // sort would put Bruno first because capitals sort before lowercase letters. A
                // null name gives a null key, and sortedBy places those entries first.
                val ordemAlfabetica = participantesList.sortedBy { participante -> participante.usuario?.nome?.toUpperCase() }
                for (p in ordemAlfabetica)
                    participantesOrdenadosList.add(p)

                // This is the only call to getAnfitriao. The host field therefore gets no picker
                // listeners and no reuniao prefill until participants arrive, and it never gets
                // them if the result is null or the view is gone.
                getAnfitriao(participantesOrdenadosList)
            }
        }
    }

    /**
     * Fills the date field with today's date, formatted in the device's locale and time zone.
     */
    private fun capturaDataAtual() {
        val currentDate = Calendar.getInstance().time
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        requireView().findViewById<TextInputEditText>(R.id.dataReuniao).setText(sdf.format(currentDate))
    }

    /**
     * Sets the initial yes/no choice and the matching field layout. An existing reuniao follows
     * its flagAconteceu, which must be non-null, and a new report defaults to yes.
     */
    private fun habilitarCampoHouveReuniao() {
        if (reuniao != null) {
            if (reuniao.flagAconteceu!!) {
                requireView().findViewById<RadioGroup>(R.id.radioGroupHouveReuniao).check(R.id.houve_reuniao_sim)
                habilitarCamposTeveReuniao()
                callback(true)
            } else {
                requireView().findViewById<RadioGroup>(R.id.radioGroupHouveReuniao).check(R.id.houve_reuniao_nao)
                habilitarCamposNaoTeveReuniao()
                callback(false)
            }
        } else {
            requireView().findViewById<RadioGroup>(R.id.radioGroupHouveReuniao).check(R.id.houve_reuniao_sim)
            habilitarCamposTeveReuniao()
            callback(true)
        }

        // The listener is attached only after the initial check, so that programmatic check does
        // not fire it. That is why each initial branch calls the enable method and callback
        // itself.
        requireView().findViewById<RadioGroup>(R.id.radioGroupHouveReuniao).setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            when (checkedId) {
                R.id.houve_reuniao_nao -> {
                    habilitarCamposNaoTeveReuniao()
                    callback(false)
                }
                R.id.houve_reuniao_sim -> {
                    habilitarCamposTeveReuniao()
                    callback(true)
                }
            }
        }

    }

    /**
     * Switches to no-meeting mode: it shows the reason field, prefilled from reuniao.motivo when
     * present, and hides the times, subject, host and place fields.
     */
    private fun habilitarCamposNaoTeveReuniao() {
        if (reuniao != null && reuniao.motivo != null)
            requireView().findViewById<TextInputEditText>(R.id.reportar_reuniao_motivo).setText(reuniao.motivo)

        requireView().findViewById<TextInputLayout>(R.id.campoNaoHouveReuniao).visibility = View.VISIBLE

        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutHoraInicioReuniao).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutHoraFimReuniao).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.assuntoReuniao).visibility = View.GONE
        requireView().findViewById<RadioGroup>(R.id.radioGroupAssunto).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.container_tipo_assunto).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutAnfitriao).visibility = View.GONE

        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutLocal).visibility = View.GONE
    }

    /**
     * Switches to meeting mode and restores the subject choice. A reuniao with descricaoTemaLivre
     * opens on free topic with that text; any other case opens on study.
     */
    private fun habilitarCamposTeveReuniao() {
        requireView().findViewById<TextInputLayout>(R.id.campoNaoHouveReuniao).visibility = View.GONE

        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutHoraInicioReuniao).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutHoraFimReuniao).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.assuntoReuniao).visibility = View.VISIBLE
        requireView().findViewById<RadioGroup>(R.id.radioGroupAssunto).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutAnfitriao).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutLocal).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.container_tipo_assunto).visibility = View.VISIBLE

        if (reuniao != null) {
            if (reuniao.local != null) {
                requireView().findViewById<TextInputEditText>(R.id.local).setText(reuniao.local)
            }
            if (reuniao.descricaoTemaLivre != null) {
                requireView().findViewById<TextInputEditText>(R.id.campoAssuntoTemaLivre).setText(reuniao.descricaoTemaLivre)
                requireView().findViewById<RadioGroup>(R.id.radioGroupAssunto).check(R.id.reuniao_tema_livre)
                habilitarCampoTemaLivre()
            } else {
                requireView().findViewById<RadioGroup>(R.id.radioGroupAssunto).check(R.id.reuniao_tema_estudo)
                habilitarCampoTemaEstudo()
            }
        } else {
            requireView().findViewById<RadioGroup>(R.id.radioGroupAssunto).check(R.id.reuniao_tema_estudo)
            habilitarCampoTemaEstudo()
        }

        // The subject listener is registered again on each call, after the programmatic check
        // above, so that check never triggers it.
        requireView().findViewById<RadioGroup>(R.id.radioGroupAssunto).setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            when (checkedId) {
                R.id.reuniao_tema_estudo -> {
                    habilitarCampoTemaEstudo()
                }
                R.id.reuniao_tema_livre -> {
                    habilitarCampoTemaLivre()
                }
            }
        }
    }

    /**
     * The study field and the free-topic field are shown one at a time; this method and
     * habilitarCampoTemaLivre swap them.
     */
    private fun habilitarCampoTemaEstudo() {
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutCampoAssuntoEstudo).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutCampoAssuntoTemaLivre).visibility = View.GONE
    }

    private fun habilitarCampoTemaLivre() {
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutCampoAssuntoEstudo).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutCampoAssuntoTemaLivre).visibility = View.VISIBLE
    }

    /**
     * Prefills the date from reuniao.data and wires the date field to open a DatePickerDialog.
     */
    private fun selecionaData() {
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        // The stored date is formatted in UTC, not in the device zone. For an instant at midnight
        // UTC, a device at UTC-3 would otherwise show the previous day.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val cal: Calendar = Calendar.getInstance()

        if (reuniao != null && reuniao.data != null) requireView().findViewById<TextInputEditText>(R.id.dataReuniao).setText(dateFormat.format(reuniao.data))

        // cal keeps the last picked date, so reopening the dialog starts from it. Before any pick,
        // it holds the current date.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
            cal[Calendar.YEAR] = year
            cal[Calendar.MONTH] = monthOfYear
            cal[Calendar.DAY_OF_MONTH] = dayOfMonth
            // The picked date lives in the local calendar, so it is shown in the local time zone
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            requireView().findViewById<TextInputEditText>(R.id.dataReuniao).setText(sdf.format(cal.time))
        }
        // Requires the fragment to be attached, because activity is asserted non-null.
        requireView().findViewById<TextInputEditText>(R.id.dataReuniao).setOnClickListener { DatePickerDialog(activity!!, dateSetListener, cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH]).show() }
    }

    /**
     * Follows the same pattern as the date: it prefills from reuniao.horarioInicio in UTC, then
     * offers a picker whose choice is shown in the local zone.
     */
    private fun capturaHoraInicio() {
        val timeFormat = SimpleDateFormat("HH:mm")
        // In UTC, a start stored as 19:30 UTC shows as 19:30, whereas the device zone at UTC-3
        // would show 16:30.
        timeFormat.timeZone = TimeZone.getTimeZone("UTC")

        if (reuniao != null && reuniao.horarioInicio != null) requireView().findViewById<TextInputEditText>(R.id.horaInicioReuniao).setText(timeFormat.format(reuniao.horarioInicio))

        // hora remembers the last picked time for the next time the picker opens. It starts at the
        // current time.
        val hora: Calendar = Calendar.getInstance()
        val timeSetListener = TimePickerDialog.OnTimeSetListener { _: TimePicker?, hourOfDay: Int, minute: Int ->
            hora[Calendar.HOUR_OF_DAY] = hourOfDay
            hora[Calendar.MINUTE] = minute
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            requireView().findViewById<TextInputEditText>(R.id.horaInicioReuniao).setText(sdf.format(hora.time))
        }
        // The final true selects the 24-hour view, which matches the HH:mm format of the field.
        requireView().findViewById<TextInputEditText>(R.id.horaInicioReuniao).setOnClickListener { TimePickerDialog(activity!!, TimePickerDialog.THEME_HOLO_LIGHT, timeSetListener, hora[Calendar.HOUR_OF_DAY], hora[Calendar.MINUTE], true).show() }
    }

    /**
     * Mirrors capturaHoraInicio for the end time, using reuniao.horarioTermino and the
     * horaFimReuniao field. Each method keeps its own calendar, so each picker remembers its own
     * last value.
     */
    private fun capturaHoraFim() {
        val timeFormat = SimpleDateFormat("HH:mm")
        timeFormat.timeZone = TimeZone.getTimeZone("UTC")

        if (reuniao != null && reuniao.horarioTermino != null) requireView().findViewById<TextInputEditText>(R.id.horaFimReuniao).setText(timeFormat.format(reuniao.horarioTermino))

        val hora: Calendar = Calendar.getInstance()
        val timeSetListener = TimePickerDialog.OnTimeSetListener { _: TimePicker?, hourOfDay: Int, minute: Int ->
            hora[Calendar.HOUR_OF_DAY] = hourOfDay
            hora[Calendar.MINUTE] = minute
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            requireView().findViewById<TextInputEditText>(R.id.horaFimReuniao).setText(sdf.format(hora.time))
        }
        requireView().findViewById<TextInputEditText>(R.id.horaFimReuniao).setOnClickListener { TimePickerDialog(activity!!, TimePickerDialog.THEME_HOLO_LIGHT, timeSetListener, hora[Calendar.HOUR_OF_DAY], hora[Calendar.MINUTE], true).show() }
    }

    /**
     * Wires the host picker when lista is non-null. Independently of that, it prefills the host
     * from reuniao.anfitriao, whose id must be non-null, and stores that id as anfitriaoEscolhido.
     */
    private fun getAnfitriao(lista: MutableList<Participantes>?) {
        if (lista != null) {
            val showOpcoes: () -> Unit = { requireContext().alert(AnfitriaoOpcoesAlert(this, lista)).show() }
            // Three triggers open the same dialog. Gaining focus covers the first tap on an
            // unfocused field; the click listeners cover taps while the field already has focus
            // and taps on the surrounding layout.
            requireView().findViewById<TextInputEditText>(R.id.anfitriao).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) showOpcoes.invoke()
            }
            requireView().findViewById<TextInputLayout>(R.id.textInputLayoutAnfitriao).setOnClickListener { showOpcoes.invoke() }
            requireView().findViewById<TextInputEditText>(R.id.anfitriao).setOnClickListener { showOpcoes.invoke() }
        }

        if(reuniao != null && reuniao.anfitriao != null) {
            requireView().findViewById<TextInputEditText>(R.id.anfitriao).setText("${reuniao.anfitriao.nome} ${reuniao.anfitriao.sobrenome ?: ""}")
            anfitriaoEscolhido = reuniao.anfitriao.id!!
        }
    }

    /**
     * Wires the study picker with three possible outcomes. A null list shows the no-study alert on
     * any trigger, an empty list makes every trigger do nothing, and a non-empty list opens
     * EstudoOpcoesAlert.
     */
    private fun getEstudo(lista: List<EstudoReportarReuniao>?) {
        // The lambda is built once and shared by all three triggers. It captures lista, so every
        // pick comes from the list passed here.
        val showOpcoes: () -> Unit = { requireContext().alert(EstudoOpcoesAlert(this, lista)).show() }

        requireView().findViewById<TextInputEditText>(R.id.campoAssuntoEstudo).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if(lista != null) {
                if (hasFocus && !lista.isEmpty()) {
                    showOpcoes.invoke()
                }
            }
            else if (hasFocus) {
                dialogNenhumEstudo()
            }
        }
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutCampoAssuntoEstudo).setOnClickListener {
            if(lista != null) {
                if (!lista.isEmpty()) showOpcoes.invoke()
            }
            else {
                dialogNenhumEstudo()
            }
        }
        requireView().findViewById<TextInputEditText>(R.id.campoAssuntoEstudo).setOnClickListener {
            if(lista != null) {
                if (!lista.isEmpty()) showOpcoes.invoke()
            }
            else {
                dialogNenhumEstudo()
            }
        }

        // The stored study is prefilled only when the list is non-null and non-empty and
        // reuniao.estudo is set. Its id must be non-null and becomes estudoEscolhido.
        if(lista != null) {
            if (reuniao != null && !lista.isEmpty() && reuniao.estudo != null) {
                requireView().findViewById<TextInputEditText>(R.id.campoAssuntoEstudo).setText(reuniao.estudo?.descricao)
                estudoEscolhido = reuniao.estudo.id!!
            }
        }
    }

    /**
     * Shows a plain message whose OK button only dismisses it. It requires the fragment to have a
     * context.
     */
    private fun dialogNenhumEstudo() {
        val dialogBuilder = AlertDialog.Builder(this.context!!)
        dialogBuilder.setMessage(R.string.celula_alerta_nenhum_estudo_cadastrado)
                .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        val alert = dialogBuilder.create()
        alert.show()
    }
}
