package br.com.ixnorio.igreja.conta

/**
 * The new token pair of /api/v1/security/token/refresh; either may be missing.
 */
data class RefreshToken(
    val token: String?,
    val refreshToken: String?
)
