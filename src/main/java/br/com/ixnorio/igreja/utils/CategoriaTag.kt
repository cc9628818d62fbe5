package br.com.ixnorio.igreja.utils

/**
 * A category tag of a cell, study or devotional.
 */
data class CategoriaTag(
    val nome: String?
)
