/*
 * Gson wrapper for the notifications list, null when the field is missing.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.notificacao.Notificacao

data class ResponseNotificacoes(
    val notificacoes: List<Notificacao>?
)
