package br.com.ixnorio.igreja.api

/**
 * The server's plain answer to a write: HTTP-like code, success flag and a message.
 */
data class Response(
    val code: Int,
    val status: Boolean,
    val message: String?
)
