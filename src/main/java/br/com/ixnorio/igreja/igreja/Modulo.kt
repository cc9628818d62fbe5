/*
 * Holds a module's numeric id with an optional description and code.
 */
package br.com.ixnorio.igreja.igreja

data class Modulo(val id: Int, val descricao: String?, val codigo: String?)
