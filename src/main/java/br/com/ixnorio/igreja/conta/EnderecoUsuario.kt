/*
 * Serializable address record: logradouro is required, and every other field, including the
 * ObjetoSpinnerPais value, may be null.
 */
package br.com.ixnorio.igreja.conta

import java.io.Serializable

data class EnderecoUsuario (
    val id : String?,
    val logradouro: String,
    val numero: String?,
    val complemento: String?,
    val cidade: String?,
    val estado: String?,
    val codigoPostal: String?,
    val longitude: String?,
    val latitude: String?,
    val pais: ObjetoSpinnerPais?
): Serializable {

}
