/*
 * Serializable country option for a spinner, where toString returns nome so the spinner shows the
 * name.
 */
package br.com.ixnorio.igreja.conta

import java.io.Serializable

data class ObjetoSpinnerPais(
        val id: String?,
        val nome: String,
        val codigo: String?
) : Serializable {
    companion object {
        val PAIS_BRASIL = "BR"
        val PAIS_US = "US"
    }

    override fun toString(): String = nome
}
