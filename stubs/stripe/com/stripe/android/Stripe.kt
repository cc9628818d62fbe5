// Stand-in for Stripe's card token API (com.stripe.android: Stripe, PaymentConfiguration,
// ApiResultCallback), whose served versions lack createToken(card, stripeAccountId, callback).
// A payment service stand-in that declines: createToken always answers onError (on the main
// thread, as the service's answers arrive), so no card token is ever issued. There is no switch
// to approve.
package com.stripe.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.stripe.android.model.Card
import com.stripe.android.model.Token

/** Receives the answer of a Stripe request. */
interface ApiResultCallback<in ResultType> {
    fun onSuccess(result: ResultType)
    fun onError(e: Exception)
}

/** The card was refused. */
class CardException(message: String, val declineCode: String) : Exception(message)

class Stripe(context: Context, val publishableKey: String) {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Asks for a token for [card]; the answer is always a decline, through [callback].onError. */
    fun createToken(card: Card, stripeAccountId: String?, callback: ApiResultCallback<Token>) {
        mainHandler.post {
            callback.onError(CardException("Your card was declined.", "generic_decline"))
        }
    }
}

/** The publishable key the app installs once and reads back. */
class PaymentConfiguration private constructor(val publishableKey: String) {
    companion object {
        @Volatile
        private var instance: PaymentConfiguration? = null

        @JvmStatic
        fun init(context: Context, publishableKey: String) {
            instance = PaymentConfiguration(publishableKey)
        }

        /** The configuration given to init; init must come first. */
        @JvmStatic
        fun getInstance(context: Context): PaymentConfiguration =
            checkNotNull(instance) { "PaymentConfiguration was not initialized: call init first." }
    }
}
