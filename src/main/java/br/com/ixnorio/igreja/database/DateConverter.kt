/*
 * Room uses these converters to store Date values as text in the form dd/MM/yyyy/HH:mm:ss in the
 * device's default locale. A null value passes through as null in both directions.
 */
package br.com.ixnorio.igreja.database

import androidx.room.TypeConverter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateConverter {

    @TypeConverter
    fun stringToDate (string: String? ) : Date? {
        if (string == null) return null
        val format = SimpleDateFormat("dd/MM/yyyy/HH:mm:ss", Locale.getDefault())
        // parse throws ParseException when stored text does not match the pattern, so a malformed
        // value fails the read.
        return format.parse(string)
    }

    @TypeConverter
    fun DateToString (date : Date?) : String? {
        if (date == null) return null
        val format = SimpleDateFormat("dd/MM/yyyy/HH:mm:ss", Locale.getDefault())
        return format.format(date)
    }
}
