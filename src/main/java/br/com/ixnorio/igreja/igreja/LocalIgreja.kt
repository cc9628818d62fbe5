package br.com.ixnorio.igreja.igreja

/**
 * A church location (the service answers coordinates as text); any field may be missing.
 */
data class LocalIgreja(
    val igreja: String?,
    val logradouro: String?,
    val complemento: String?,
    val referencia: String?,
    val cidade: String?,
    val cep: String?,
    val latitude: String?,
    val longitude: String?
)
