package br.com.ixnorio.igreja.plano

import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.TimePicker
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.mapIntToDia
import java.util.Calendar
import java.util.Locale
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * Picks the week days (0 = Sunday, as mapIntToDia) and the time of a prayer plan, saves it and
 * schedules a weekly AlarmPlanoReceiver alarm for each day, with request code dia + id*100, the one
 * PlanosViewModel.removePlano cancels. Editing replaces the plan: its alarms and row are removed
 * and a new plan is added.
 */
class NovoPlanoDialog(private val activity: BaseActivity, private val plano: Plano? = null) : Dialog(activity), AnkoLogger {

    private val idsDias = listOf(R.id.dia0, R.id.dia1, R.id.dia2, R.id.dia3, R.id.dia4, R.id.dia5, R.id.dia6)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_novo_plano)

        val checks = idsDias.map { findViewById<CheckBox>(it) }
        checks.forEachIndexed { dia, check ->
            check.text = dia.mapIntToDia(context)
            check.isChecked = plano?.dias?.contains(dia) == true
        }

        val horario = findViewById<TimePicker>(R.id.horario)
        horario.setIs24HourView(true)
        plano?.horario?.split(":")?.let {
            if (it.size == 2) {
                horario.currentHour = it[0].toInt()
                horario.currentMinute = it[1].toInt()
            }
        }

        findViewById<Button>(R.id.btnCancelar).setOnClickListener { dismiss() }

        // Nothing is saved until at least one day is checked.
        findViewById<Button>(R.id.btnSalvar).setOnClickListener {
            val dias = checks.indices.filter { checks[it].isChecked }
            if (dias.isNotEmpty()) {
                salvarPlano(dias, String.format(Locale.US, "%02d:%02d", horario.currentHour, horario.currentMinute))
                dismiss()
            }
        }
    }

    private fun salvarPlano(dias: List<Int>, horario: String) {
        plano?.let { activity.planosViewModel.removePlano(it) }
        activity.planosViewModel.addPlano(Plano(null, dias, horario)) { id ->
            agendarAlarmes(id, dias, horario)
        }
    }

    private fun agendarAlarmes(id: Int, dias: List<Int>, horario: String) {
        val app = context.applicationContext
        val (hora, minuto) = horario.split(":").map { it.toInt() }
        with(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager) {
            for (dia in dias) {
                val requestCode = dia + id * 100
                info { "agendar plano . id $id / dia $dia / requestCode $requestCode" }
                val intent = Intent(app, AlarmPlanoReceiver::class.java).apply {
                    putExtra("dia", dia)
                    putExtra("idPlano", id)
                }
                val pending = PendingIntent.getBroadcast(app, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)

                // The next time this week day and hour come, then every week.
                val inicio = Calendar.getInstance().apply {
                    set(Calendar.DAY_OF_WEEK, dia + 1)
                    set(Calendar.HOUR_OF_DAY, hora)
                    set(Calendar.MINUTE, minuto)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                    if (timeInMillis <= System.currentTimeMillis()) add(Calendar.WEEK_OF_YEAR, 1)
                }
                setRepeating(AlarmManager.RTC_WAKEUP, inicio.timeInMillis, AlarmManager.INTERVAL_DAY * 7, pending)
            }
        }
    }
}
