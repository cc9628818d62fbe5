/*
 * An image by its URL, Serializable so it can travel with UsuarioParticipante.
 */
package br.com.ixnorio.igreja.celula

import java.io.Serializable

data class Imagem(
    val url: String?
) : Serializable
