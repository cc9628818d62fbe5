/*
 * Gson wrapper for an events list, null when the field is absent.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.eventos.Evento

data class ResponseEventos(
    val eventos: List<Evento>?
)
