/*
 * Room converter that stores a List<Int> as JSON array text, such as [1,2,3], and parses it back.
 */
package br.com.ixnorio.igreja.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class IntListConverter {

    val gson = Gson()

    @TypeConverter
    fun stringToList(string: String): List<Int>? {
        // TypeToken keeps the Int element type, so Gson builds integers instead of doubles.
        val listType = object : TypeToken<List<Int>>() {}.type
        return gson.fromJson(string, listType)
    }

    @TypeConverter
    fun listToString(list: List<Int>?): String {
        return gson.toJson(list)
    }
}
