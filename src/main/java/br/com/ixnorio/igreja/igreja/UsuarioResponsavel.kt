/*
 * Holds a responsible user's name, email and phone, each optional.
 */
package br.com.ixnorio.igreja.igreja

data class UsuarioResponsavel(
    val nome: String?,
    val email: String?,
    val telefone: String?
)
