/*
 * Bundles a Usuario with token fields, an id, a status flag, a code and a message; only
 * refreshToken may be null.
 */
package br.com.ixnorio.igreja.conta

data class UserLogin (

    val usuario: Usuario,
    val token: String,
    val refreshToken: String?,
    val id: String,
    val status: Boolean,
    val code: Int,
    val message: String
)
