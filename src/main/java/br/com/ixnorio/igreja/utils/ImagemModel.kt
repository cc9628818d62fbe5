package br.com.ixnorio.igreja.utils

import java.io.Serializable

/**
 * An image as the server sends it: url is the full address; imageName the stored file name.
 */
data class ImagemModel(
    val url: String?,
    val imageName: String?
) : Serializable
