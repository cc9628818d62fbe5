package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.pagamento.CardConnectToken

import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * CardConnect's CardSecure: turns a card number ("account") into a token.
 */
interface ApiCardConnect {

    @POST("cardsecure/api/v1/ccn/tokenize")
    fun getCardToken(@Body body: Map<String, String>): Call<CardConnectToken>

    companion object {

        /**
         * Base URL from the system property igreja.cardConnectUrl.
         */
        fun create(): ApiCardConnect {
            // BASIC: the card number in the body stays out of the log.
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BASIC

            val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                .baseUrl(System.getProperty("igreja.cardConnectUrl") ?: "https://fts.cardconnect.com/")
                .client(OkHttpClient.Builder().addInterceptor(interceptor).build())
                .build()

            return retrofit.create(ApiCardConnect::class.java)
        }
    }
}
