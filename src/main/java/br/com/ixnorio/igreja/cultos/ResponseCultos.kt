package br.com.ixnorio.igreja.cultos

/**
 * A null cultos reaches the callers as a failed load.
 */
data class ResponseCultos(
    val code: Int,
    val status: Boolean,
    val cultos: List<Culto>?
)
