package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.videos.ConfigVimeo

import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

interface APIVimeo {

    @GET(value = "video/{idVideo}/config")
    fun getConfigVideo(
        @Path("idVideo") idVideo: String
    ): Call<ConfigVimeo>

    companion object {

        fun create(): APIVimeo {
            val interceptor = HttpLoggingInterceptor()
            // BODY logs the headers and full bodies of every Vimeo request and response.
            interceptor.level = HttpLoggingInterceptor.Level.BODY

            val builder = OkHttpClient.Builder()
            builder.addInterceptor(interceptor)
            val gson = GsonBuilder()
                .setLenient()
                .create()
            // Gson is the only converter, so every method must return a JSON-mapped type. The
            // path is relative, so it keeps any path of the base URL.
            val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(System.getProperty("igreja.vimeoUrl") ?: "https://player.vimeo.com/")
                .client(builder.build())
                .build()

            return retrofit.create(APIVimeo::class.java)
        }
    }
}
