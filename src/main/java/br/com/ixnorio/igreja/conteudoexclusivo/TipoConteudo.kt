/*
 * Serializable data holder for a content type, with every field nullable.
 */
package br.com.ixnorio.igreja.conteudoexclusivo

import java.io.Serializable

data class TipoConteudo (
        val id : Int?,
        val descricao : String?,
        val flagAtivo : Boolean?
) : Serializable
