/*
 * Serializable record where only nome is required; id and dataNascimento default to null, so
 * callers may omit them.
 */
package br.com.ixnorio.igreja.conta

import java.io.Serializable
import java.util.Date

data class FilhoUsuario (
        val id: String? = null,
        val nome: String,
        val sobrenome: String?,
        val sexo: String?,
        val observacoes: String?,
        val dataNascimento: Date? = null
        ): Serializable {

}
