/*
 * Immutable data class holding five non-null strings, compared by value.
 */
package br.com.ixnorio.igreja.conta

data class ResponseEndereco(
        val cep: String,
        val logradouro: String,
        val bairro: String,
        val localidade: String,
        val uf: String
)
