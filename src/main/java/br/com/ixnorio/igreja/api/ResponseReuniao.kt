/*
 * Gson wrapper for one cell meeting; reuniao is null when absent.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.celula.ReuniaoCelula

data class ResponseReuniao(
    val reuniao: ReuniaoCelula?
)
