package br.com.ixnorio.igreja.celula

import java.io.Serializable

/**
 * A cell member; usuario holds the person's data. toString gives the name shown in the host
 * chooser.
 */
data class Participantes(
    val id: Int?,
    val usuario: UsuarioParticipante?
) : Serializable {
    override fun toString(): String = "${usuario?.nome ?: ""} ${usuario?.sobrenome ?: ""}"
}
