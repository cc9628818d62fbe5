/*
 * Serializable pairing of a devotional category id with an optional name.
 */
package br.com.ixnorio.igreja.devocional

import java.io.Serializable

data class CategoriaDevocional(
    val id: Int,
    val nome: String?
) : Serializable
