/*
 * Gson wrapper for exclusive contents; the conteudos list may be null.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.conteudoexclusivo.ConteudoExclusivo

data class ResponseConteudoExclusivo(
    val conteudos: List<ConteudoExclusivo>?
)
