package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.main.ItemMenu

/**
 * The church's app menu; the list may be missing.
 */
data class ResponseMenu(
    val igrejaAppMenu: List<ItemMenu>?
)
