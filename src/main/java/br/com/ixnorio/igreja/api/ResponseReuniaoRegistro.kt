package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.celula.ReuniaoCelula

/**
 * The meeting report as the server stored it, after a create or an edit.
 */
data class ResponseReuniaoRegistro(
    val reuniao: ReuniaoCelula?
)
