/*
 * Declares a Retrofit client for a push-notification HTTP API and a factory that builds it. Each
 * endpoint method takes the Authorization header value from the caller and returns an unexecuted
 * Call, which the caller must execute or enqueue. create() wires OkHttp interceptors, a lenient
 * Gson converter and the base URL.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.notificacao.PushDevice
import br.com.ixnorio.igreja.notificacao.PushTopic
import br.com.ixnorio.igreja.notificacao.ResponsePrimePush
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

public interface ApiPrimeNotification {

    /**
     * The messageId is inserted into the URL path, and the reply body comes back as a raw String
     * through the scalars converter.
     */
    @PUT("api/message/{messageId}")
    fun messageOpened(@Header("Authorization") auth: String, @Path("messageId") messageId: String): Call<String>

    @POST("api/register")
    fun registerDeviceInstallation(@Header("Authorization") auth: String, @Body pushDevice: PushDevice): Call<ResponsePrimePush>

    /**
     * Sends the same PushDevice body type as registerDeviceInstallation; only the endpoint path
     * differs.
     */
    @POST("api/device")
    fun setDeviceTokenPush(@Header("Authorization") auth: String, @Body pushDevice: PushDevice): Call<ResponsePrimePush>

    @POST("api/topic")
    fun addTopicPush(@Header("Authorization") auth: String, @Body pushTopic: PushTopic): Call<ResponsePrimePush>


    companion object {

        // Every call builds a new OkHttp client and Retrofit instance; nothing is cached.
        fun create(): ApiPrimeNotification {
            val logging = HttpLoggingInterceptor()
            // Only request lines are logged, so the key and the device data stay out of the log
            logging.level = HttpLoggingInterceptor.Level.BASIC

            // adds the Content-Type header to every request
            val headerContentType = Interceptor { chain ->
                val request = chain.request().newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .build()
                chain.proceed(request)
            }

            val httpClient = OkHttpClient.Builder()

            httpClient.addInterceptor(logging)
            httpClient.addInterceptor(headerContentType)

            val gson = GsonBuilder()
                    .setLenient()
                    .create()


            // Retrofit uses the first factory that accepts a type, so String replies go through
            // Scalars and everything else falls through to Gson.
            val retrofit = Retrofit.Builder()
                    .addConverterFactory(ScalarsConverterFactory.create()) // para retornar String nos metodos Call<String>
                    .addConverterFactory(GsonConverterFactory.create(gson)) // para retornar um Objeto nos metodos Call<Object>
                    .baseUrl(System.getProperty("igreja.pushUrl") ?: com.jalrevio.ui.BuildConfig.pushApiUrl)
                    .client(httpClient.build())
                    .build()

            return retrofit.create(ApiPrimeNotification::class.java)
        }
    }
}
