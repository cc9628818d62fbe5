/*
 * Gson wrapper for the congregations list that CongregacoesCallback hands on.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.congregacao.Congregacao

data class ResponseCongregacoes(
    val congregacoes: List<Congregacao>?
)
