// Stand-in for Google Places' old autocomplete API (com.google.android.libraries.places.api.Places),
// whose served versions lack this API (no TypeFilter). The client answers from a list of
// Brazilian cities shipped in the stand-in (see net/PlacesClient.kt); no network is used.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    /** The API key given to initialize, or null before it. */
    @Volatile
    var apiKey: String? = null
        private set

    @JvmStatic
    fun initialize(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }

    @JvmStatic
    fun isInitialized(): Boolean = apiKey != null

    /** A client; initialize must have been called first. */
    @JvmStatic
    fun createClient(context: Context): PlacesClient {
        check(isInitialized()) { "Places must be initialized first." }
        return PlacesClient(context.applicationContext ?: context)
    }
}
