package br.com.ixnorio.igreja.utils

import java.io.Serializable

/**
 * A category tag of a cell, study or devotional.
 */
data class CategoriaTag(
    val nome: String?
) : Serializable
