/*
 * A serializable drawer entry with a title, an image resource id and an optional link.
 */
package br.com.ixnorio.igreja.main

import java.io.Serializable

data class ItemMenuDrawer(val titulo: String, val imagemResId: Int, val link: String = "") : Serializable
