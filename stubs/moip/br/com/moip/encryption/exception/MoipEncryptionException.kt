// Stand-in for Moip's card encryption (br.com.moip.encryption.exception.MoipEncryptionException),
// which no registry here serves.
package br.com.moip.encryption.exception

/** Card encryption failed. */
class MoipEncryptionException(message: String, cause: Throwable? = null) : Exception(message, cause)
