package br.com.ixnorio.igreja.cultos

import android.content.Context

import br.com.ixnorio.igreja.R

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * One weekly occurrence of a recurring service: diaSemana 0..6 from Sunday, hora as "HH:mm".
 */
data class Recorrencia(
        val diaSemana: Int,
        val hora: String?
) {
    /**
     * The hour in the locale's hora_format, or "" when hora is missing or unreadable.
     */
    fun horaString(context: Context): String {
        return try {
            val h = SimpleDateFormat("HH:mm", Locale.getDefault()).parse(hora ?: "")
            if (h != null) SimpleDateFormat(context.getString(R.string.hora_format), Locale.getDefault()).format(h) else ""
        } catch (e: Exception) {
            ""
        }
    }
}
