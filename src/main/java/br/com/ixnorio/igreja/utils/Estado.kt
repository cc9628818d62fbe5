package br.com.ixnorio.igreja.utils

/**
 * A Brazilian state of assets/estados-cidades.json with its cities. toString is what the picker
 * lists.
 */
data class Estado(
    val nome: String?,
    val cidades: List<String>?
) {
    override fun toString(): String = nome ?: ""
}
