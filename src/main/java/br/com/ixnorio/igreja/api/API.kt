/*
 * Declares the Retrofit service for the church backend, along with a factory that builds it. Each
 * method maps one endpoint to a Call that the caller executes or enqueues. Protected calls take
 * the full Authorization header value as a parameter, so the caller must supply it; nothing is
 * injected. create() builds an OkHttp client that logs, tags each request with the device locale
 * and, optionally, reports 401 responses to a CallListener. It then registers scalar conversion
 * before Gson, so String results arrive as raw text and other types are parsed as lenient JSON.
 */
package br.com.ixnorio.igreja.api

import android.util.Log

import br.com.ixnorio.igreja.BuildConfig
import br.com.ixnorio.igreja.conta.EnderecoUsuario
import br.com.ixnorio.igreja.conta.FilhoUsuario
import br.com.ixnorio.igreja.conta.RefreshToken
import br.com.ixnorio.igreja.conta.ResponseEstadoCivil
import br.com.ixnorio.igreja.conta.ResponseOcupacoes
import br.com.ixnorio.igreja.conta.ResponsePais
import br.com.ixnorio.igreja.conta.UserLogin
import br.com.ixnorio.igreja.conta.Usuario
import br.com.ixnorio.igreja.cultos.Culto
import br.com.ixnorio.igreja.cultos.ResponseAoVivo
import br.com.ixnorio.igreja.cultos.ResponseCultos
import br.com.ixnorio.igreja.devocional.Devocionais
import br.com.ixnorio.igreja.devocional.Devocional
import br.com.ixnorio.igreja.eventos.Evento
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.main.Versiculo
import br.com.ixnorio.igreja.ministerios.Ministerio
import br.com.ixnorio.igreja.noticias.Noticia
import br.com.ixnorio.igreja.oracoes.Oracao
import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import br.com.ixnorio.igreja.pagamento.ChavePublicaGateway
import br.com.ixnorio.igreja.podcast.Podcast
import br.com.ixnorio.igreja.projetos.ProjetoSocial
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.videos.ResponseVideos

import com.google.gson.GsonBuilder

import java.io.IOException
import java.util.Locale

import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The church id 10 is fixed in many paths and is BuildConfig.ID, the default of the igreja
 * parameter, so pointing at another church means changing both. Paths with a leading slash resolve from the
 * host root and drop any path in the base URL, while the others append to it. The two styles reach
 * the same place only when Constants.SITE_URL has no path.
 */
interface API {

    /**
     * Fields are sent as an application/x-www-form-urlencoded body, not JSON; Kotlin callers may
     * omit idIgreja, but Java callers must pass it.
     */
    @FormUrlEncoded
    @POST("api/v1/security/login")
    fun loginUser(
        @Field("email") email: String,
        @Field("senha") senha: String,
        @Field("igreja") idIgreja: Int = 10
    ): Call<UserLogin>

    @POST("api/v1/igreja/10/usuario/")
    fun cadastraUsuario(
        @Header("Authorization") auth: String,
        @Body bodyInscricao: Map<String, @JvmSuppressWildcards Any>
    ): Call<String>

    /**
     * Takes no Authorization header, so this call can be made before login.
     */
    @GET("/api/v1/igreja/10")
    fun getInfoIgreja(): Call<IgrejaInfo>

    /**
     * The church id goes in the query string here, not in the path.
     */
    @GET("api/v1/igreja-app-menu")
    fun getMenu(
        @Query("igreja") idIgreja: Int = 10
    ): Call<ResponseMenu>

    @GET("/api/v1/versiculo/10")
    fun getVersiculos(): Call<List<Versiculo>>

    /**
     * The trailing slash is part of the requested path and is sent as written.
     */
    @GET("api/v1/igreja/10/modulo/")
    fun getModulos(
        @Header("Authorization") auth: String
    ): Call<ResponseModulos>

    @GET("/api/v1/igreja/10/notificacao")
    fun getNotificacoes(
        @Header("Authorization") auth: String
    ): Call<ResponseNotificacoes>

    @GET("/api/v1/podcast")
    fun getPodcast(
        @Header("Authorization") auth: String,
        @Query("igreja") igreja: Int = 10
    ): Call<List<Podcast>>

    @GET("/api/v1/podcast/anchor/{codigoAnchor}")
    fun getPodcastAnchor(
        @Header("Authorization") auth: String,
        @Path("codigoAnchor") codigoAnchor: String,
        @Query("igreja") igreja: Int = 10
    ): Call<List<Podcast>>

    @GET("api/v1/noticia/10")
    fun getNoticias(
        @Header("Authorization") auth: String
    ): Call<List<Noticia>>

    @GET("api/v1/noticia/10/{noticia_id}")
    fun getNoticia(
        @Header("Authorization") auth: String,
        @Path("noticia_id") id: Int
    ): Call<Noticia>

    @GET("api/v1/projeto-social/10/{projetoId}")
    fun getProjetoSocial(
        @Header("Authorization") auth: String,
        @Path("projetoId") id: Int
    ): Call<ProjetoSocial>

    @GET("api/v1/ministerio/10")
    fun getMinisterios(
        @Header("Authorization") auth: String
    ): Call<List<Ministerio>>

    @GET("api/v1/ministerio/10/{ministerio_id}")
    fun getMinisterio(
        @Header("Authorization") auth: String,
        @Path("ministerio_id") id: Int
    ): Call<Ministerio>

    @GET("/api/v1/oracao/10")
    fun getOracoes(
        @Header("Authorization") auth: String
    ): Call<List<Oracao>>

    @GET("/api/v1/oracao/10/{oracao_id}")
    fun getOracao(
        @Header("Authorization") auth: String,
        @Path("oracao_id") id: Int
    ): Call<Oracao>

    @POST("api/v1/security/registrar/visitante")
    fun cadastraVisitante(
        @Header("Authorization") auth: String,
        @Body bodyInscricao: Map<String, @JvmSuppressWildcards Any>
    ): Call<String>

    /**
     * Although this is a POST, the email and church id travel as URL query parameters and the
     * request body is empty.
     */
    @POST("api/v1/security/recuperar-senha")
    fun recuperarSenha(
        @Query("email") email: String,
        @Query("idIgreja") idIgreja: Int = 10
    ): Call<String>

    //region Celulas
    @POST("/api/v1/igreja/10/solicitacao-celula/admissao")
    fun participarCelula(
        @Header("Authorization") auth: String,
        @Body request: Map<String, Int>
    ): Call<ResponseSolicitacaoCelula>

    @GET("/api/v1/igreja/10/celula/")
    fun getCelulas(
        @Header("Authorization") auth: String,
        @Query("usuario") idUsuario: Int? = null
    ): Call<ResponseCelulas>

    @GET("/api/v1/igreja/10/celula/{idCelula}")
    fun getCelula(
        @Header("Authorization") auth: String,
        @Path("idCelula") idCelula: Int
    ): Call<ResponseCelula>

    @GET("/api/v1/igreja/10/celula/{idCelula}/participantes/")
    fun getParticipantes(
        @Header("Authorization") auth: String,
        @Path("idCelula") idCelula: Int
    ): Call<ResponseParticipantes>

    /**
     * Both ids are substituted into the path, so the meeting is looked up within the given cell.
     */
    @GET("/api/v1/igreja/10/celula/{idCelula}/reuniao-registro/{idReuniao}")
    fun getDetalhesReuniaoCelula(
        @Header("Authorization") auth: String,
        @Path("idCelula") idCelula: Int,
        @Path("idReuniao") idReuniao: Int
    ): Call<ResponseReuniao>

    /**
     * Creates a registry entry by POSTing the map as a JSON object to the cell's registry
     * collection.
     */
    @POST("/api/v1/igreja/10/celula/{idCelula}/reuniao-registro/")
    fun getReportarReuniao(
        @Header("Authorization") auth: String,
        @Path("idCelula") idCelula: Int,
        @Body request: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResponseReuniaoRegistro>

    /**
     * Targets one registry entry by both cell id and entry id, sending the map as the JSON body.
     */
    @PUT("/api/v1/igreja/10/celula/{idCelula}/reuniao-registro/{idRegistro}")
    fun getEditarReportarReuniao(
        @Header("Authorization") auth: String,
        @Path("idCelula") idCelula: Int,
        @Path("idRegistro") idRegistro: Int,
        @Body request: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResponseReuniaoRegistro>

    @GET("/api/v1/igreja/10/celula/{idCelula}/reuniao-registro/")
    fun getReunioesCelula(
        @Header("Authorization") auth: String,
        @Path("idCelula") idCelula: Int
    ): Call<ResponseReunioes>

    @GET("/api/v1/igreja/10/estudo/")
    fun getEstudo(
        @Header("Authorization") auth: String
    ): Call<ResponseEstudo>

    /**
     * This endpoint and the next two share one path and differ only in the query filters they
     * send.
     */
    @GET("/api/v1/igreja/10/usuario/")
    fun getUsuarios(
        @Header("Authorization") auth: String
    ): Call<ResponseUsuarios>

    /**
     * Both parameters are non-null Strings, so both filters are always appended to the URL.
     */
    @GET("/api/v1/igreja/10/usuario/")
    fun getVisitantes(
        @Header("Authorization") auth: String,
        @Query("nome") nome: String,
        @Query("email") email: String
    ): Call<ResponseUsuarios>

    @GET("/api/v1/igreja/10/usuario/")
    fun getVisitante(
        @Header("Authorization") auth: String,
        @Query("email") email: String
    ): Call<ResponseUsuarios>
    //endregion

    //region Eventos
    @PUT("/api/v1/evento/inscricao/{eventoInscricao}")
    fun editarUtilizador(
        @Header("Authorization") auth: String,
        @Path("eventoInscricao") idIngresso: Int,
        @Body bodyInscricao: Map<String, String>
    ): Call<Response>

    @GET("/api/v1/igreja/10/evento")
    fun getEventos(
        @Header("Authorization") auth: String
    ): Call<ResponseEventos>

    /**
     * Returns a bare Evento rather than a wrapper response type.
     */
    @GET("/api/v1/igreja/10/evento/{eventoId}")
    fun getEvento(
        @Header("Authorization") auth: String,
        @Path("eventoId") id: Int
    ): Call<Evento>

    /**
     * The path is scoped to the user first, so the same event id gives different results for
     * different users.
     */
    @GET("/api/v1/usuario/{usuarioId}/evento/{eventoId}/inscricao/")
    fun getInscricoesEvento(
        @Header("Authorization") auth: String,
        @Path("usuarioId") usuarioId: Int,
        @Path("eventoId") id: Int
    ): Call<ResponseInscricao>

    /**
     * The map is serialized by Gson as the JSON body; the user and event are named only by the
     * path.
     */
    @POST("/api/v1/usuario/{usuario}/evento/{evento}/inscricao/")
    fun fazerInscricaoEvento(
        @Header("Authorization") auth: String,
        @Path("usuario") idUsuario: Int,
        @Path("evento") idEvento: Int,
        @Body bodyInscricao: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResponseInscricao>

    @GET("/api/v1/usuario/{usuarioId}/evento/")
    fun getEventosUsuarioInscrito(
        @Header("Authorization") auth: String,
        @Path("usuarioId") usuarioId: Int
    ): Call<ResponseEventos>

    /**
     * Needs the ids of the user, the event and that user's registration, in this order, to build
     * the path.
     */
    @GET("/api/v1/usuario/{usuario}/evento/{evento}/inscricao/{inscricao}/conteudo/")
    fun getConteudoExclusivo(
        @Header("Authorization") auth: String,
        @Path("usuario") usuario: Int,
        @Path("evento") evento: Int,
        @Path("inscricao") inscricao: Int,
    ): Call<ResponseConteudoExclusivo>
    //endregion

    //region Cultos
    @GET("/api/v1/culto/nova/aovivo")
    fun getAoVivo(
        @Header("Authorization") auth: String,
        @Query("igreja") idIgreja: Int = 10
    ): Call<ResponseAoVivo>

    @GET("api/v1/culto/nova")
    fun getCultos(
        @Header("Authorization") auth: String,
        @Query("igreja") idIgreja: Int = 10
    ): Call<ResponseCultos>

    /**
     * Mixes path and query styles: the service id is in the path while the church id is a
     * defaulted query parameter.
     */
    @GET("api/v1/culto/nova/{idCulto}")
    fun getCulto(
        @Header("Authorization") auth: String,
        @Path("idCulto") idCulto: Int,
        @Query("igreja") idIgreja: Int = 10
    ): Call<Culto>
    //endregion

    //region Devocional
    @GET("/api/v1/igreja/10/devocional")
    fun getDevocinais(
        @Header("Authorization") auth: String,
        @Query("data") data: String? = null
    ): Call<Devocionais>

    /**
     * Looks up one devotional by id under the fixed church path.
     */
    @GET("/api/v1/igreja/10/devocional/{devocional_id}")
    fun getDevocional(
        @Header("Authorization") auth: String,
        @Path("devocional_id") id: Int
    ): Call<Devocional>
    //endregion

    @GET("/api/v1/usuario/{usuario}/usuario-carteirinha/?flagAtivo=true")
    fun getCarteirinhaMembro(
        @Header("Authorization") auth: String,
        @Path("usuario") usuario: Int
    ): Call<ResponseCarteirinhaMembro>

    //region Utilizadores
    @GET("api/v1/usuario/10/{userId}")
    fun getUser(
        @Header("Authorization") auth: String,
        @Path("userId") id: Int
    ): Call<Usuario>

    /**
     * No user id appears in the path; only the header and the JSON map body go with the request.
     */
    @PUT("api/v1/usuario/")
    fun updateUser(
        @Header("Authorization") auth: String,
        @Body requestBody: Map<String, @JvmSuppressWildcards Any>
    ): Call<Response>

    @Multipart
    @POST("api/v1/usuario/10/{idUsuario}/imagem")
    fun updateUserImage(
        @Header("Authorization") auth: String,
        @Path("idUsuario") idUsuario: Int,
        @Part file: MultipartBody.Part
    ): Call<Response>

    /**
     * Address create, update and delete below share the user-scoped address path and differ by
     * HTTP method and the trailing address id.
     */
    @POST("api/v1/usuario/{userId}/endereco")
    fun cadastraEndereco(
        @Header("Authorization") auth: String,
        @Path("userId") userId: Int,
        @Body bodyInscricao: Map<String, String>
    ): Call<EnderecoUsuario>

    @PUT("api/v1/usuario/{userId}/endereco/{enderecoId}")
    fun atualizarEndereco(
        @Header("Authorization") auth: String,
        @Path("userId") userId: Int,
        @Path("enderecoId") enderecoId: Int,
        @Body bodyInscricao: Map<String, String>
    ): Call<EnderecoUsuario>

    @DELETE("api/v1/usuario/{userId}/endereco/{enderecoId}")
    fun deletarEndereco(
        @Header("Authorization") auth: String,
        @Path("userId") userId: Int,
        @Path("enderecoId") enderecoId: Int
    ): Call<Response>

    /**
     * These three lookup calls need no Authorization header.
     */
    @GET("api/v1/utils/pais/")
    fun getPais(): Call<ResponsePais>

    @GET("api/v1/utils/estado-civil/")
    fun getEstadoCivil(): Call<ResponseEstadoCivil>

    @GET("api/v1/utils/ocupacao/")
    fun getOcupacoes(): Call<ResponseOcupacoes>

    /**
     * Child create, update and delete mirror the address calls with the crianca segment.
     */
    @POST("api/v1/usuario/{userId}/crianca")
    fun cadastraCrianca(
        @Header("Authorization") auth: String,
        @Path("userId") userId: Int,
        @Body bodyInscricao: Map<String, String>
    ): Call<FilhoUsuario>

    @PUT("api/v1/usuario/{userId}/crianca/{criancaId}")
    fun alterarCrianca(
        @Header("Authorization") auth: String,
        @Path("userId") userId: Int,
        @Path("criancaId") criancaId: Int,
        @Body bodyInscricao: Map<String, String>
    ): Call<FilhoUsuario>

    @DELETE("api/v1/usuario/{userId}/crianca/{criancaId}")
    fun deletarCrianca(
        @Header("Authorization") auth: String,
        @Path("userId") userId: Int,
        @Path("criancaId") criancaId: Int
    ): Call<Response>
    //endregion

    @GET("api/v1/igreja/10/gateway-pagamento/{idGatewayPagamento}")
    fun getChavePublicaGateway(
        @Header("Authorization") auth: String,
        @Path("idGatewayPagamento") idGatewayPagamento: Int
    ): Call<List<ChavePublicaGateway>>

    /**
     * The church id sits before the user id in this path.
     */
    @GET("api/v1/usuario/10/{userId}/cartoes")
    fun getCartoes(
        @Header("Authorization") auth: String,
        @Path("userId") id: Int
    ): Call<List<CartaoUsuario>>

    /**
     * Payment methods and prayer reasons are fetched without an Authorization header.
     */
    @GET("/api/v1/igreja/10/metodo-pagamento/")
    fun getMetodosPagamentoDisponiveis(): Call<ResponseGateways>

    @GET("/api/v1/igreja/10/oracao-motivo/")
    fun getMotivosOracao(): Call<ResponseMotivosOracao>

    /**
     * Only the file goes in the multipart body; every text field and flag is URL-encoded into the
     * query string. The flags are Ints, and idIgreja comes last so positional callers can leave it
     * out.
     */
    @Multipart
    @POST("/api/v1/oracao/")
    fun cadastraOracao(
        @Header("Authorization") auth: String,
        @Query("idUsuario") usuario_id: Int,
        @Query("nome") nome: String,
        @Query("mensagem") mensagem: String,
        @Query("pais") pais: String,
        @Query("estado") estado: String,
        @Query("cidade") cidade: String,
        @Query("motivo") motivo: String,
        @Query("idOracaoMotivo") idMotivo: Int,
        @Query("flagReceberVisita") visita: Int,
        @Query("flagReceberLigacao") ligacao: Int,
        @Query("flagPublicarMural") mural: Int,
        @Part file: MultipartBody.Part,
        @Query("idIgreja") idIgreja: Int = 10
    ): Call<Response>

    /**
     * Sends no Authorization header and carries its data as a JSON map body, unlike the multipart
     * form above.
     */
    @POST("/api/v1/oracao/anonima/")
    fun cadastraOracaoAnonima(
        @Body request: Map<String, String>
    ): Call<Response>

    @DELETE("/api/v1/oracao/{idOracao}")
    fun deletarOracao(
        @Header("Authorization") auth: String,
        @Path("idOracao") idOracao: Int
    ): Call<Response>

    /**
     * Shares its path with naoOrar; POST adds the user's prayer mark and DELETE removes it, both
     * keyed by the two query ids.
     */
    @POST("/api/v1/oracao/orar/")
    fun orar(
        @Header("Authorization") auth: String,
        @Query("idUsuario") usuarioId: Int,
        @Query("idOracao") oracaoId: Int
    ): Call<Response>

    @DELETE("/api/v1/oracao/orar/")
    fun naoOrar(
        @Header("Authorization") auth: String,
        @Query("idUsuario") usuarioId: Int,
        @Query("idOracao") oracaoId: Int
    ): Call<Response>

    /**
     * The comment text travels as a URL query parameter, so long messages lengthen the URL.
     */
    @POST("/api/v1/oracao/mensagem/")
    fun comentarOracao(
        @Header("Authorization") auth: String,
        @Query("idUsuario") usuarioId: Int,
        @Query("idOracao") oracaoId: Int,
        @Query("mensagem") mensagem: String
    ): Call<Response>

    /**
     * Sends no Authorization header; with a listener attached, a 401 from this call also triggers
     * unauthorized().
     */
    @POST("/api/v1/security/token/refresh")
    fun refreshToken(@Body mapRefreshToken: Map<String, String>): Call<RefreshToken>

    @GET("/api/v1/video/10")
    fun getVideos(): Call<ResponseVideos>

    /**
     * Uses BuildConfig.ID as its default, unlike the literal 10 used elsewhere.
     */
    @GET("api/v1/congregacao/")
    fun getCongregacoes(@Query("igreja") igreja: Int = BuildConfig.ID): Call<ResponseCongregacoes>

    @POST("/api/v1/igreja/10/service/igrejas/")
    fun getLocaisIgrejas(@Header("Authorization") auth: String): Call<ResponseLocaisIgrejas>

    /**
     * Lets callers build the service as API.create() with no instance at hand.
     */
    companion object {

        // Each call builds a new OkHttpClient with its own connection pool, so callers that want
        // shared connections should reuse the returned instance.
        fun create(callListener: CallListener? = null): API {
            val loggingInterceptor = HttpLoggingInterceptor()
            // Only request lines are logged, so tokens and passwords stay out of the log
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

            // Added as an application interceptor, so it runs once per call, not once per redirect
            // or retry.
            val localeInterceptor = object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                    var request = chain.request()
                    // Read on every request, so a change of device language applies without
                    // rebuilding the client.
                    val locale = Locale.getDefault()
                    Log.d(
                        "API",
                        "Locale " + locale.language + " / " + locale.displayLanguage + " / " + locale.isO3Language + " / " + locale
                    )
                    // header() replaces any existing Accept-Language. locale.toString() gives
                    // forms such as "pt_BR", with an underscore.
                    request = request
                        .newBuilder()
                        .header("Accept-Language", locale.toString())
                        .build()
                    return chain.proceed(request)
                }
            }

            // Application interceptors run in the order added. The logger therefore sees each
            // request before the locale header is set, and the 401 check sees the response first.
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(loggingInterceptor)
            builder.addInterceptor(localeInterceptor)
            // A 401 is reported to the listener; the response still reaches the caller.
            if (callListener != null) {
                builder.addInterceptor { chain ->
                    val response = chain.proceed(chain.request())
                    if (response.code() == 401) callListener.unauthorized()
                    response
                }
            }
            // Lenient parsing accepts slightly malformed JSON, such as unquoted names, instead of
            // failing the call.
            val gson = GsonBuilder()
                .setLenient()
                .create()

            // Retrofit tries converters in order. Scalars claims only String, primitive and boxed
            // types, so every other result and every Map body falls through to Gson. baseUrl must
            // end with "/" or build() throws.
            val retrofit = Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(Constants.SITE_URL)
                .client(builder.build())
                .build()

            // Returns a dynamic proxy; each method's annotations are parsed and checked on its
            // first call, so a malformed declaration fails then rather than here.
            return retrofit.create(API::class.java)
        }
    }
}
