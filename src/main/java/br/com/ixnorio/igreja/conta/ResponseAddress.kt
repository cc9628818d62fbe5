package br.com.ixnorio.igreja.conta

/**
 * Top-level lookup response holding the country and its list of matching places.
 */
data class ResponseAddress(
        val country : String,
        val places : List<Places>
)
