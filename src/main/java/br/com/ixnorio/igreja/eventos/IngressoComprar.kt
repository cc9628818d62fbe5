/*
 * Ticket purchase request whose toString is Gson JSON. The JSON holds the type under "tipo", its
 * id under "tipoIngresso" and per-question answers under "camposDinamicos".
 */
package br.com.ixnorio.igreja.eventos

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class IngressoComprar(
        @SerializedName("tipo")
        val tipoIngresso: TipoIngresso,
        var utilizador: String,
        perguntas: List<PerguntaEvento>
) : Serializable {
    /**
     * Built once from question ids; perguntas itself is not kept as a field.
     */
    @SerializedName("camposDinamicos")
    val respostas = perguntas.map { RespostaEvento(it.id) }

    @SerializedName("tipoIngresso")
    val idTipoIngresso = tipoIngresso.id

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
