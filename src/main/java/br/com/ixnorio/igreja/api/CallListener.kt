package br.com.ixnorio.igreja.api

/**
 * Told by the API client when the server answers 401 (the token is missing or expired).
 */
interface CallListener {
    fun unauthorized()
}

/**
 * The repositories' way to get the church API.
 */
fun createApiService(): API = API.create()
