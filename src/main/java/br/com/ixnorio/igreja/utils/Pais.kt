package br.com.ixnorio.igreja.utils

/**
 * A country of assets/countries.json. toString is what the picker lists.
 */
data class Pais(
    val name: String?,
    val iso2: String?
) {
    override fun toString(): String = name ?: ""
}
