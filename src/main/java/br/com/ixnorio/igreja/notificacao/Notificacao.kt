/*
 * Holds one stored notification with its topic, title, body, data and related entity. visto and
 * show are mutable flags that start unseen and shown.
 */
package br.com.ixnorio.igreja.notificacao

import java.util.Date

data class Notificacao(
        val id: Int,
        val dataCadastro: Date?,
        val topico: String?,
        val titulo: String?,
        val corpo: String?,
        val dados: String?,
        val entidadeRelacionada: String?,
        val idEntidadeRelacionada: Int?,
        var visto: Boolean = false,
        var show: Boolean = true
)
