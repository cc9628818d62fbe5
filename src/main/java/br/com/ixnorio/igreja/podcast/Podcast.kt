package br.com.ixnorio.igreja.podcast

/**
 * One episode; url is the audio played through StreamingService. ultimaPosicao and duracaoTotal
 * (milliseconds) are kept on the screen only, for the progress bar.
 */
data class Podcast(
    val id: Int,
    val title: String,
    val date: String?,
    val url: String?
) {
    var ultimaPosicao: Int = 0
    var duracaoTotal: Int = 0
}
