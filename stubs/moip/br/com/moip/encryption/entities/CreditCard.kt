// Stand-in for Moip's card encryption (br.com.moip.encryption.entities.CreditCard), which no
// registry here serves. A payment service stand-in: encryption never succeeds, encrypt() throws
// MoipEncryptionException, so the caller takes its own failure path. There is no switch to approve.
package br.com.moip.encryption.entities

import br.com.moip.encryption.exception.MoipEncryptionException

/** The card fields that Moip encrypts with the merchant's public key. */
class CreditCard {
    var number: String? = null
    var cvc: String? = null
    var expirationMonth: String? = null
    var expirationYear: String? = null
    var publicKey: String? = null

    /** Always fails: the stand-in issues no card hash. */
    @Throws(MoipEncryptionException::class)
    fun encrypt(): String {
        throw MoipEncryptionException("Card encryption is not available.")
    }
}
