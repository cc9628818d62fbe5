/*
 * Models the nested Vimeo config JSON down to the HLS URLs, keyed by CDN name.
 */
package br.com.ixnorio.igreja.videos

data class ConfigVimeo(
        val request: Request
) {
    data class Request(
            val files: File?
    )

    data class File(
            val hls: HLS?
    )

    data class HLS(
            val cdns: Map<String, CDN>
    )

    data class CDN(
            val url: String?
    )

}
