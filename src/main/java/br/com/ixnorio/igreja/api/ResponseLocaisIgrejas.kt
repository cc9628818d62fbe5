/*
 * Gson wrapper for the church locations list, which may be null.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.igreja.LocalIgreja

data class ResponseLocaisIgrejas(
    val locais: List<LocalIgreja>?
)
