/*
 * Declares the member-card endpoint and a factory that builds a Retrofit client for it, with
 * lenient Gson parsing and an OkHttp client that logs at BASIC level. Each create call builds a
 * new client, and the context argument is never read.
 */
package br.com.ixnorio.igreja.api

import android.content.Context

import br.com.ixnorio.igreja.carteirinha.Carteirinha

import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The member-card service: a member's card by the user and the registration number.
 */
interface ApiCarteirinha {

    /**
     * matricula fills the path segment, while usuario and igreja go as query parameters; igreja is
     * 10 unless the caller passes another id.
     */
    @GET("api/v1/carteirinha/{matricula}")
    fun getCarteirinha(
        @Path("matricula") matricula: String,
        @Query("usuario") idUsuario: Int,
        @Query("igreja") idIgreja: Int = 10
    ): Call<Carteirinha>

    companion object {

        /**
         * Base URL from the system property igreja.carteirinhaUrl.
         */
        @Suppress("UNUSED_PARAMETER")
        fun create(context: Context): ApiCarteirinha {
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BASIC

            val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                .baseUrl(System.getProperty("igreja.carteirinhaUrl") ?: "https://carteirinha.app.example/")
                .client(OkHttpClient.Builder().addInterceptor(interceptor).build())
                .build()

            return retrofit.create(ApiCarteirinha::class.java)
        }
    }
}
