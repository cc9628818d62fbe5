/*
 * Holds one menu entry with names in Portuguese, Spanish and English, an optional image and flags;
 * MenuAdapter picks the shown name.
 */
package br.com.ixnorio.igreja.main

import br.com.ixnorio.igreja.utils.ImagemModel

data class ItemMenu(
    val id: Int,
    val codigo: String?,
    val url: String?,
    val nomeIngles: String?,
    val nomePortuguesBrasil: String?,
    val nomeEspanhol: String?,
    val ordem: Int,
    val image: ImagemModel?,
    val flagAtivo: Boolean,
    val flagWebView: Boolean?,
    val flagRequerAutenticacao: Boolean?
)
