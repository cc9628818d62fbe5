/*
 * Holds one live-service record that can be passed between components as Serializable, and derives
 * its cover image link from its own fields.
 */
package br.com.ixnorio.igreja.cultos

import java.io.Serializable

import org.jetbrains.anko.AnkoLogger

data class InfoCultoAoVivo(
        var live: Boolean,
        val id: String?,
        var titulo: String?,
        val descricao: String?,
        val embeddedPlayerUrl: String?,
        val thumbnailUrl: String?,
        val canalChat: String?,
        val flagChat: Boolean
) : Serializable, AnkoLogger {

    var coverLink: String? = null
        get() {
            // This uses thumbnailUrl when it is non-empty. Otherwise it builds a YouTube thumbnail
            // link from id, so id abc gives .../vi/abc/hqdefault.jpg.
            return if (!thumbnailUrl.isNullOrEmpty()) {
                thumbnailUrl
            } else {
                "https://img.youtube.com/vi/$id/hqdefault.jpg"
            }
        }

}
