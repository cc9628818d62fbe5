// Stand-in for Stripe's card token API models (com.stripe.android.model: Card, Token), whose
// served versions lack the API the app calls. Plain holders of what the app passes and reads.
package com.stripe.android.model

/** The card details to tokenize. */
class Card private constructor(
    val number: String?,
    val expMonth: Int?,
    val expYear: Int?,
    val cvc: String?
) {
    companion object {
        @JvmStatic
        fun create(number: String?, expMonth: Int?, expYear: Int?, cvc: String?) = Card(number, expMonth, expYear, cvc)
    }
}

/** A card token issued by the service. */
class Token(val id: String)
