/*
 * Holds one user's record of praying for a prayer, which Jackson reads from JSON fields.
 */
package br.com.ixnorio.igreja.oracoes

import com.fasterxml.jackson.annotation.JsonProperty

data class Orando (val id: Int, @JsonProperty("idUsuario") val idUsuario: Int, @JsonProperty("dataCadastro") val dataCadastro: String, @JsonProperty("flagAtivo") val flagAtivo: Boolean, @JsonProperty("usuario") val usuario: String)
