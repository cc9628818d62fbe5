/*
 * Holds one message. Jackson maps the JSON keys idUsuario, mensagem and usuario to the annotated
 * properties.
 */
package br.com.ixnorio.igreja.oracoes

import com.fasterxml.jackson.annotation.JsonProperty

data class Mensagem(
    val id: Int,
    @JsonProperty("idUsuario") val idUsuario: Int,
    @JsonProperty("mensagem") val mensagem: String,
    @JsonProperty("usuario") val usuario: String
)
