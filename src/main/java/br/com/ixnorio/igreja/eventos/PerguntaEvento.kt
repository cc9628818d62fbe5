/*
 * Event question with a display order, a required flag and a type. The companion holds the three
 * tipo values (text, radio and checkbox), and opcoes is one nullable string.
 */
package br.com.ixnorio.igreja.eventos

import java.io.Serializable

data class PerguntaEvento(
    val id: Int,
    val descricao: String?,
    val ordem: Int,
    val flagObrigatorio: Boolean,
    val tipo: String?,
    val opcoes: String?
) : Serializable {
    companion object {
        const val TIPO_TEXTO = "text"
        const val TIPO_RADIO = "radio"
        const val TIPO_CHECKBOX = "checkbox"
    }
}
