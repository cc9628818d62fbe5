/*
 * Wraps one YouTube or Vimeo item. isVimeo is true when videoId contains /videos/, and it then
 * selects the snippet image and the trimmed id. Otherwise, including when isVimeo is null, a
 * YouTube thumbnail URL and the raw id are used.
 */
package br.com.ixnorio.igreja.videos

import java.util.Date

data class Video(
        val snippet: Snippet,
        val contentDetails: Details
) {
    val title: String? get() = snippet.title
    val coverLink: String?
        get() = when (isVimeo) {
            true -> snippet.image
            else -> "https://img.youtube.com/vi/${contentDetails.videoId}/hqdefault.jpg"
        }
    val videoId: String?
        get() = (when (isVimeo) {
            // For example, /videos/123 becomes 123.
            true -> contentDetails.videoId?.substringAfterLast("videos/")
            else -> contentDetails.videoId
        })

    val date: Date? get() = snippet.publishedAt

    val isVimeo get() = contentDetails.videoId?.contains("/videos/")

    data class Snippet(
            val publishedAt: Date?,
            val title: String?,
            val image: String?
    )
    data class Details(
            val videoId: String?
    )
}
