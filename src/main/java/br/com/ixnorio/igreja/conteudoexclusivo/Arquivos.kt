package br.com.ixnorio.igreja.conteudoexclusivo

import java.io.Serializable

/**
 * A file attached to an exclusive content. Serializable, because ConteudoExclusivo travels in an
 * Intent extra together with its list of files.
 */
data class Arquivos(
    val id: Int?,
    val nome: String?,
    val url: String?
) : Serializable
