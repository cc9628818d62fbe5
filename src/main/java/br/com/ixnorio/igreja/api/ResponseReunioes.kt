package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.celula.ReuniaoCelula

/**
 * The field name is the server's, snake case.
 */
data class ResponseReunioes(
    val reunioes_registro: List<ReuniaoCelula>?
)
