/*
 * Answer identified by an id, with a mutable text that starts empty until it is set.
 */
package br.com.ixnorio.igreja.eventos

import java.io.Serializable

data class RespostaEvento(
    val id: Int,
    var resposta: String = ""
) : Serializable
