/*
 * Holds the live endpoint's reply: status fields, an optional service list and the current live
 * info.
 */
package br.com.ixnorio.igreja.cultos

data class ResponseAoVivo(
    val code: Int,
    val status: Boolean,
    val cultos: List<Culto>?,
    val cultoAoVivo: InfoCultoAoVivo?
)
