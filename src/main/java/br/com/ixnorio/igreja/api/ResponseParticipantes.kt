/*
 * Gson wrapper for a cell's member list, which may be null.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.celula.Participantes

data class ResponseParticipantes(
    val participantes: List<Participantes>?
)
