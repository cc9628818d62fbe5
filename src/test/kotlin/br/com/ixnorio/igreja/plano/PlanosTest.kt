/*
 * Tests the prayer-plan screen, its alarms and reminder notification, and the candle screen. The
 * plan test follows one plan through creation, firing its alarm by hand, editing and deleting,
 * reading rows through plano and scheduled alarms through the shadow AlarmManager. Alarms are told
 * apart by their request code, which ties each one to a plan and a day, so edit and delete can be
 * checked by the codes left behind.
 */
package br.com.ixnorio.igreja.plano

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.ixnorio.guara.R
import br.com.ixnorio.igreja.database.IgrejaDatabase
import br.com.ixnorio.igreja.freshApp
import br.com.ixnorio.igreja.holderAt
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlanosTest {

    private val app: Context get() = ApplicationProvider.getApplicationContext()
    /** Room refuses the main thread: a read as the app's own background code does it. */
    private fun plano(id: Int): Plano? {
        var plano: Plano? = null
        // Starting and joining the thread makes the read synchronous, so the captured var is set
        // before it is returned; it is null when no row has that id.
        Thread { plano = IgrejaDatabase.getDatabase(app).planosDao().getPlano(id) }.apply { start(); join() }
        return plano
    }
    /**
     * A getter, so each read inside waitFor sees the alarms scheduled so far.
     */
    private val alarmes get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    @Test
    fun newPlanSchedulesItsDaysAndTheAlarmPostsTheReminder() {
        freshApp()
        val tela = Robolectric.buildActivity(PlanoOracaoActivity::class.java).setup().get()
        tela.findViewById<View>(R.id.btnDefinir).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Days 1 and 3 for plan id 1 give two alarms with codes 1 + 100 = 101 and 3 + 100 = 103.
        dialog.findViewById<CheckBox>(R.id.dia1).isChecked = true
        dialog.findViewById<CheckBox>(R.id.dia3).isChecked = true
        dialog.findViewById<TimePicker>(R.id.horario).apply { hour = 7; minute = 30 }
        dialog.findViewById<View>(R.id.btnSalvar).performClick()
        waitFor { alarmes.size == 2 }
        val plano = plano(1)!!
        assertEquals(listOf(1, 3), plano.dias)
        assertEquals("07:30", plano.horario)
        // Request code dia + id*100, the code that delete cancels.
        assertEquals(setOf(101, 103), alarmes.map { shadowOf(it.operation).requestCode }.toSet())

        // Fires the day-3 alarm by calling the receiver with the intent saved in its
        // PendingIntent; the notification shows the time as "07h30" and opens PlanoOracaoActivity.
        val disparo = shadowOf(alarmes.first { shadowOf(it.operation).requestCode == 103 }.operation).savedIntent
        AlarmPlanoReceiver().onReceive(app, disparo)
        val notificacoes = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitFor { notificacoes.allNotifications.isNotEmpty() }
        val aviso = notificacoes.allNotifications[0]
        assertTrue(shadowOf(aviso).contentText.toString().contains("07h30"))
        assertEquals(PlanoOracaoActivity::class.java.name, shadowOf(aviso.contentIntent).savedIntent.component?.className)

        // From the plan's options: editing replaces it (new row, new alarms); deleting cancels its alarms and its row.
        fun opcoes(id: Int): android.app.Dialog {
            val lista = tela.findViewById<RecyclerView>(R.id.recyclerPlanos)
            // Waits until the top row holds the expected id, since the list reloads after each
            // change.
            waitFor { (lista.adapter as PlanosAdapter).planos[0].id == id }
            holderAt(lista, 0).itemView.findViewById<View>(R.id.btnOpcoes).performClick()
            return ShadowDialog.getLatestDialog()
        }
        // Unchecking day 1 on edit removes plan 1 and stores plan 2 with days [3]; the only alarm
        // left is 3 + 2×100 = 203, so 101 and 103 were cancelled.
        opcoes(1).findViewById<View>(R.id.btnEditar).performClick()
        ShadowDialog.getLatestDialog().apply {
            findViewById<CheckBox>(R.id.dia1).isChecked = false
            findViewById<View>(R.id.btnSalvar).performClick()
        }
        waitFor { plano(1) == null && plano(2)?.dias == listOf(3) }
        waitFor { alarmes.map { shadowOf(it.operation).requestCode } == listOf(203) }
        // Deleting plan 2 leaves neither alarms nor its row.
        opcoes(2).findViewById<View>(R.id.btnExcluir).performClick()
        waitFor { alarmes.isEmpty() && plano(2) == null }
    }

    @Test
    fun candleIsLitAndKeptInPrefs() {
        freshApp()
        val vela = Robolectric.buildActivity(VelaActivity::class.java).setup().get()
        // One tap lights the candle: velaAcesa is set in Prefs and the tap hint velaClick is
        // hidden.
        vela.findViewById<View>(R.id.vela).performClick()
        assertTrue(Prefs(app).velaAcesa)
        assertEquals(View.GONE, vela.findViewById<View>(R.id.velaClick).visibility)
        // A new visit finds it lit; a tap puts it out.
        val denovo = Robolectric.buildActivity(VelaActivity::class.java).setup().get()
        assertEquals(View.GONE, denovo.findViewById<View>(R.id.velaClick).visibility)
        denovo.findViewById<View>(R.id.vela).performClick()
        assertEquals(false, Prefs(app).velaAcesa)
    }
}
