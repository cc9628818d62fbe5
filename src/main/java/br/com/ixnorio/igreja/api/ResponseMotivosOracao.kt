/*
 * Gson wrapper for the prayer reasons list, which may be null.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.oracoes.MotivoOracao

data class ResponseMotivosOracao(
    val motivos: List<MotivoOracao>?
)
