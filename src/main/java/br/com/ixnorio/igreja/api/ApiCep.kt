/*
 * Declares the postal-code lookups for two countries and builds a Retrofit client whose host
 * depends on the country code given to create. Both methods exist on every client, so the caller
 * must use the one matching the chosen host: getCepBR on a Brazil client and getCepUS on a US
 * client.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.conta.ObjetoSpinnerPais
import br.com.ixnorio.igreja.conta.ResponseAddress
import br.com.ixnorio.igreja.conta.ResponseEndereco

import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Postal-code lookup: ViaCEP for Brazil, Zippopotam for the US.
 */
interface ApiCep {

    @GET("ws/{cep}/json/")
    fun getCepBR(@Path("cep") cep: String): Call<ResponseEndereco>

    @GET("us/{cep}")
    fun getCepUS(@Path("cep") cep: String): Call<ResponseAddress>

    companion object {

        /**
         * The service is picked by the country code; the system property igreja.cepUrl points
         * both at one other host.
         */
        fun create(pais: String?): ApiCep {
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BASIC

            // Any pais other than PAIS_US, null included, selects the Brazilian host. The system
            // property, when set, overrides both choices.
            val baseUrl = System.getProperty("igreja.cepUrl")
                ?: if (pais == ObjetoSpinnerPais.PAIS_US) "https://api.zippopotam.us/" else "https://viacep.com.br/"

            val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                .baseUrl(baseUrl)
                .client(OkHttpClient.Builder().addInterceptor(interceptor).build())
                .build()

            return retrofit.create(ApiCep::class.java)
        }
    }
}
