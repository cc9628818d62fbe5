package br.com.ixnorio.igreja.celula

import java.io.Serializable

/**
 * The person inside a cell member or meeting visitor. Every field is nullable, and it is
 * Serializable so it can travel with them.
 */
data class UsuarioParticipante(
    val id: Int?,
    val email: String?,
    val nome: String?,
    val sobrenome: String?,
    val celula: Boolean?,
    val telefone: String?,
    val image: Imagem?
) : Serializable
