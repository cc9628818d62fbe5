/*
 * Gson-based Room converters that store an ImagemModel as JSON text; a null model is written as
 * the text null.
 */
package br.com.ixnorio.igreja.database

import androidx.room.TypeConverter
import br.com.ixnorio.igreja.utils.ImagemModel
import com.google.gson.Gson

class ImageModelConverter {

    val gson = Gson()

    @TypeConverter
    fun stringToImagemModel(string: String): ImagemModel? {
        return gson.fromJson(string, ImagemModel::class.java)
    }

    @TypeConverter
    fun imagemModelToString(imagem: ImagemModel?): String {
        return gson.toJson(imagem)
    }
}
