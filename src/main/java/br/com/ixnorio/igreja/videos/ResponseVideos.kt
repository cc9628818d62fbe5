/*
 * Holds one page of videos and the token for the next page, if any.
 */
package br.com.ixnorio.igreja.videos

data class ResponseVideos(
        val nextPageToken: String?,
        val items: List<Video>
)
