/*
 * Serializable value for a devotional file: id, optional image name, URL and original name.
 */
package br.com.ixnorio.igreja.devocional

import java.io.Serializable

data class ArquivoDevocional (
    val id: Int,
    val imageName: String?,
    val url: String,
    val originalName: String,

) : Serializable
