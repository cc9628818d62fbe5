/*
 * Serializable ticket record with an optional event, ticket type, QR code URL and answered dynamic
 * fields.
 */
package br.com.ixnorio.igreja.eventos

import java.io.Serializable

data class Ingresso(
        val id: Int,
        val idPublico: String,
        val evento: Evento?,
        val qrCodeUrl: String?,
        var utilizador: String?,
        val tipoIngresso: TipoIngresso?,
        val camposDinamicos: List<PerguntaEvento>?,
        val flagPossuiConteudo: Boolean
) : Serializable
