/*
 * Room converter that stores a List<String> as JSON array text, such as ["a","b"]. A null list
 * becomes the text null.
 */
package br.com.ixnorio.igreja.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class StringListConverter {

    val gson = Gson()

    @TypeConverter
    fun stringToList(string: String): List<String>? {
        // The anonymous TypeToken subclass captures List<String> at runtime, so Gson knows the
        // element type.
        val listType = object : TypeToken<List<String>>() {}.type
        return gson.fromJson(string, listType)
    }

    @TypeConverter
    fun listToString(list: List<String>?): String {
        return gson.toJson(list)
    }
}
