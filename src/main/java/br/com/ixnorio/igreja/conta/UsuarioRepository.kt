/*
 * Wraps the app's REST API for account work: logging in, loading and updating the signed-in user,
 * registering users, children and addresses, and loading option lists for forms. Every request is
 * sent asynchronously with Retrofit's enqueue, and results reach the caller only through the
 * lambda it passes in. Session state is shared through Prefs. Login writes the token, refresh
 * token and user there. Later calls read the token for the "Bearer" header and the stored user's
 * id for the request path, and removeUsuario clears all of it. Authenticated calls therefore need
 * a stored session first; without one they send whatever token Prefs holds and user id 0. Many
 * responses are handled by separate callback classes, and some of them are also given this
 * repository.
 */
package br.com.ixnorio.igreja.conta

import android.content.Context
import android.util.Log
import br.com.ixnorio.igreja.BuildConfig
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.createApiService
import br.com.ixnorio.igreja.congregacao.Congregacao
import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import br.com.ixnorio.igreja.utils.Prefs
import com.google.gson.JsonObject
import java.io.File
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Date
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jetbrains.anko.AnkoLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UsuarioRepository(val context: Context): AnkoLogger {

    /**
     * All session state is read from and written to this Prefs instance; the repository keeps no
     * copy of its own, so every method sees the latest token and user.
     */
    internal val prefs = Prefs(context)

    /**
     * A getter rather than a stored value, so each read goes to Prefs again and reflects any later
     * login, getUser or removeUsuario.
     */
    val usuario get() = prefs.usuario
    /**
     * Lazy, so the service is created on the first request rather than when the repository is
     * constructed.
     */
    internal val apiService by lazy { createApiService() }

    /**
     * Signs in with email and password. Only a token in the body counts as success: the token,
     * refresh token and user are stored before the callback runs. A network failure yields (null,
     * null), while a response without a token yields (null, message), so the caller can tell them
     * apart when the server sends a message.
     */
    fun getUsuario(email: String, senha: String, callback: (usuario: Usuario?, message: String?) -> Unit){
        Log.d("getUsuario", "ok")

        val json = JsonObject()
        json.addProperty("username", email)
        json.addProperty("idIgreja", BuildConfig.ID.toString())

        Log.d("getUsuario", json.toString())

        apiService.loginUser(email, senha).enqueue(object: Callback<UserLogin> {

            override fun onFailure(call: Call<UserLogin>, t: Throwable) {
                t.printStackTrace()
                callback(null, null)
            }

            override fun onResponse(call: Call<UserLogin>, response: Response<UserLogin>) {
                val login = response.body()
                // The HTTP status is not checked. An error response has no parsed body, so it
                // takes the else branch with a null message.
                if (login?.token != null) {
                    prefs.token = login.token?:""
                    prefs.refreshToken = login.refreshToken?:""
                    prefs.usuario = login.usuario
                    callback(login.usuario, login.message)
                } else {
                    callback(null, login?.message)
                }
            }
        })
    }

    /**
     * Same request and storage as getUsuario, but it reports a flag instead of the user: 1 when a
     * token came back, and -1 for both a network failure and a token-less response. Only the
     * message differs between those two cases.
     */
    fun login(email: String, senha: String, callback: (flag: Int, message: String?) -> Unit){
        Log.d("getUsuario", "ok")
        val json = JsonObject()
        json.addProperty("username", email)
        json.addProperty("idIgreja", BuildConfig.ID.toString())

        Log.d("getUsuario", json.toString())

        apiService.loginUser(email, senha).enqueue(object: Callback<UserLogin> {

            override fun onFailure(call: Call<UserLogin>, t: Throwable) {
                // The log call only runs when the tag is loggable at INFO.
                if(Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "failure")
                }
                callback(-1, null)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<UserLogin>, response: Response<UserLogin>) {
                val login = response.body()
                if(Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onresponse $login")
                }
                if (login?.token != null) {
                    if(Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "token != null")
                    }
                    prefs.token = login.token?:""
                    prefs.refreshToken = login.refreshToken?:""
                    prefs.usuario = login.usuario
                    callback(1, login.message)
                } else {
                    if(Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "token null")
                    }
                    callback(-1, login?.message)
                }
            }
        })
    }

    /**
     * Reloads the stored user from the server by its id. When no user is stored, id 0 is sent. On
     * success it replaces the stored user and passes the login-success string as the message.
     */
    fun getUser(callback: (usuario: Usuario?, message: String?) -> Unit) {

        // The token and id are read once, here, when the request is built. Changes to Prefs after
        // this point do not affect this call.
        apiService.getUser("Bearer ${prefs.token}", prefs.usuario?.id?:0)
            .enqueue(object : Callback<Usuario> {

            override fun onFailure(call: Call<Usuario>, t: Throwable) {
                callback(null, null)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<Usuario>, response: Response<Usuario>) {
                // On an error response there is no body: the callback gets no user, and the stored
                // user is left unchanged.
                response.body()?.let {
                    prefs.usuario = it
                    callback(it, context.getString(R.string.login_sucesso))
                } ?: callback(null, null)
            }
        })
    }

    /**
     * Results are handled by UsuariosCallback, which receives only the lambda.
     */
    fun getUsuarios(context: Context, callback: (List<Usuario>) -> Unit) {

        apiService.getUsuarios("Bearer ${prefs.token}").enqueue(UsuariosCallback(callback))

    }

    /**
     * The callback comes before the email in the parameter list, unlike the other lookups that
     * take a callback last.
     */
    fun getVisitante(context: Context, callback: (Usuario) -> Unit, email: String) {

        apiService.getVisitante("Bearer ${prefs.token}", email).enqueue(VisitanteCallback(callback))
    }

    fun getVisitantes(context: Context, callback: (List<Usuario>) -> Unit, nome: String, email: String) {

        apiService.getVisitantes("Bearer ${prefs.token}", nome, email).enqueue(VisitantesCallback(callback))
    }

    /**
     * Registers a user in two stages. The registration request carries only the JSON fields. The
     * optional image part is passed on to CadastraUsuarioCallback together with this repository,
     * and it reports the final flag and message.
     */
    fun cadastraUsuario(usuario: Usuario, imageFile: File?, callback: (flag: Boolean, message: String?) -> Unit) {

        var dataNasc: String? = null
        try {
            // A null birth date throws inside format. The exception is caught and dataNasc stays
            // null, so registration still goes ahead without the date.
            dataNasc = SimpleDateFormat("yyyy-MM-dd").format(usuario.dataNascimento)
        } catch ( e: Exception ) {}

        val imagePartData = if ( imageFile != null ) {
            MultipartBody.Part.createFormData("imagem", imageFile.name, RequestBody.create(MediaType.parse("image/*"), imageFile))
        } else {
            null
        }

        val congregacao = usuario.congregacao

        // The fields are nested under a "usuario" key. The congregation is sent as its id only,
        // which is null when the user has none.
        val map: Map<String, Any?> = mapOf (
            "usuario" to mapOf (
                "email" to usuario.email,
                "nome" to usuario.nome,
                "sobrenome" to usuario.sobrenome,
                "dataNascimento" to dataNasc,
                "senha" to usuario.senha,
                "tipo" to usuario.tipo,
                "congregacao" to congregacao?.id,
                "telefone" to usuario.telefone
            )
        )

        // The unchecked cast only changes the static type. Entries whose value is null are still
        // present in the map.
        apiService.cadastraUsuario("Bearer ${prefs.token}", map as Map<String, Any>)
            .enqueue(CadastraUsuarioCallback(this, callback, imagePartData))
    }

    /**
     * Sends no Bearer token, so it works without a stored session.
     */
    fun recuperarSenha(email: String, callback: (flag: Int, message: String?) -> Unit) {
        apiService.recuperarSenha(email).enqueue(RecuperarSenhaCallback(callback))
    }

    /**
     * Updates phone, birth date and CPF, falling back to stored values for empty input. For
     * example, telefone "" with stored "1199" sends "1199", and an empty cpf sends null
     * documentos. Name, surname and tipo are resent from the stored user. Without a stored user,
     * no request is made and the callback gets false at once.
     */
    fun atualizaUsuario(telefone: String, nascimento: String, cpf: String, callback: (Boolean) -> Unit) {

        val usuario = prefs.usuario

        if ( usuario != null ) {

            var tel = telefone
            if ( tel.isEmpty() ) {
                tel = usuario.telefone?:""
            }

            val documento = if ( cpf.isNotEmpty() ) {
                DocumentoEnviar(cpf)
            } else {
                null
            }

            var nasc: String? = nascimento
            // A non-empty nascimento is sent exactly as given. Only the fallback from the stored
            // date is formatted as yyyy-MM-dd.
            if ( nascimento.isNullOrEmpty()) {
                nasc = if ( usuario.dataNascimento != null ) {
                    SimpleDateFormat("yyyy-MM-dd").format(usuario.dataNascimento)
                } else {
                    null
                }
            }

            val map: Map<String, Any?> = mapOf(
                "idUsuario" to usuario.id,
                "nome" to usuario.nome,
                "sobrenome" to usuario.sobrenome,
                "tipo" to usuario.tipo,
                "telefone" to tel,
                "documentos" to documento,
                "dataNascimento" to nasc
            )

            apiService.updateUser("Bearer ${prefs.token}", map as Map<String, Any>).enqueue(AtualizaDadosCallback(this, callback))

        } else {

            callback(false)
        }
    }

    /**
     * Sends the given profile fields for the stored user's id. The image and the user as stored
     * before the update are passed to AtualizaUsuarioCallback, which reports the result.
     */
    fun atualizaUsuario(nome: String, sobrenome: String,
                        tipo: String, telefone: String,
                        nascimento: Date?, imageFile: File?,
                        callback: (Boolean) -> Unit) {

        var dataNasc: String? = null
        try {
            // Same rule as at registration: a null date is caught and sent as null.
            dataNasc = SimpleDateFormat("yyyy-MM-dd").format(nascimento)
        } catch ( e: Exception ) {}

        val usuario = prefs.usuario

        if ( usuario != null ) {

            val map: Map<String, Any?> = mapOf(
                "idUsuario" to usuario.id,
                "nome" to nome,
                "sobrenome" to sobrenome,
                "tipo" to tipo,
                "telefone" to telefone,
                "dataNascimento" to dataNasc
            )

            apiService.updateUser("Bearer ${prefs.token}", map as Map<String, Any>)
                .enqueue(AtualizaUsuarioCallback(this, callback, imageFile, usuario))
        } else {
            callback(false)
        }
    }

    /**
     * Extended profile update using the same flow as the shorter overload. Both dates are
     * formatted independently, so either one can end up null without affecting the other.
     * qtdFilhos and congregacaoId are sent as null when not given.
     */
    fun atualizaUsuario(nome: String, sobrenome: String,
                        tipo: String, telefone: String,
                        nascimento: Date?, sexo: String,
                        estadoCivil: String, casamento: Date?,
                        ocupacao: String, congregacaoId: Int?,
                        visita: String, ligacao: String,
                        qtdFilhos: Int?, imageFile: File?,
                        callback: (Boolean) -> Unit) {

        var dataNasc: String? = null
        try {
            dataNasc = SimpleDateFormat("yyyy-MM-dd").format(nascimento)
        } catch ( e: Exception ) {}

        var dataNascCasamento: String? = null
        try {
            dataNascCasamento = SimpleDateFormat("yyyy-MM-dd").format(casamento)
        } catch ( e: Exception ) {}

        val usuario = prefs.usuario

        if ( usuario != null ) {

            val map: Map<String, Any?> = mapOf(
                "idUsuario" to usuario.id,
                "nome" to nome,
                "sobrenome" to sobrenome,
                "tipo" to tipo,
                "telefone" to telefone,
                "dataNascimento" to dataNasc,
                "estadoCivil" to estadoCivil,
                "sexo" to sexo,
                "ocupacao" to ocupacao,
                "qtdeFilhos" to qtdFilhos,
                "dataAniversarioCasamento" to dataNascCasamento,
                "flagReceberVisita" to visita,
                "flagReceberProgramacaoIgreja" to ligacao,
                "congregacao" to congregacaoId
            )

            apiService.updateUser("Bearer ${prefs.token}", map as Map<String, Any>)
                .enqueue(AtualizaUsuarioCallback(this, callback, imageFile, usuario))
        } else {
            callback(false)
        }
    }

    /**
     * Ends the local session. Afterwards usuario reads null, authenticated calls send "Bearer "
     * with an empty token, and the user id falls back to 0.
     */
    fun removeUsuario() {
        prefs.usuario = null
        prefs.token = ""
        prefs.refreshToken = ""
        prefs.carteirinha = null
    }

    /**
     * Exchanges the stored refresh token for a new pair. There is no caller callback; the outcome
     * shows only in Prefs. Success needs a 2xx status and both tokens present. A 401 or 400 clears
     * the session. Any other status, or a network failure, leaves the stored tokens as they were.
     */
    fun refreshToken() {

        val map: Map<String, Any?> = mapOf(
            "refreshToken" to prefs.refreshToken
        )

        val callback = object : Callback<RefreshToken> {

            override fun onFailure(call: Call<RefreshToken>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(call: Call<RefreshToken>, response: Response<RefreshToken>) {

                // This is let, not ?.let, so the block also runs when the body is null. That case
                // falls through to the status-code check below.
                response.body().let {

                    if ( response.isSuccessful && it != null && it.token != null && it.refreshToken != null ) {
                        prefs.token = it.token
                        prefs.refreshToken = it.refreshToken
                    } else if ( response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_BAD_REQUEST ) {
                        // Invalid or Expired token
                        // Limpa as informações de login do usuario
                        removeUsuario()
                    }
                }
            }
        }

        // The map holds only the refresh token string read from Prefs, which is why the cast to a
        // String map is used here.
        apiService.refreshToken(map as Map<String, String>).enqueue(callback)

    }

    fun getCartoesUsuario(callback: (List<CartaoUsuario>) -> Unit) {

        // Falls back to id 0 when no user is stored, like the other per-user requests.
        apiService.getCartoes("Bearer ${prefs.token}", prefs.usuario?.id?:0)
            .enqueue(CartoesUsuarioCallback(callback))
    }

    /**
     * This lookup and the three below it send no token, so they can fill form choices before
     * login. Their callbacks accept a null list.
     */
    fun getEstadoCivil(callback: (List<ObjetoSpinner>?) -> Unit) {
        apiService.getEstadoCivil().enqueue(EstadoCivilCallback(callback))
    }

    fun getPais(callback: (List<ObjetoSpinnerPais>?) -> Unit) {
        apiService.getPais().enqueue(PaisCallback(callback))
    }

    fun getOcupacoes(callback: (List<ObjetoSpinner>?) -> Unit) {
        apiService.getOcupacoes().enqueue(OcupacoesCallback(callback))
    }

    fun getCongregacoes(callback: (List<Congregacao>?) -> Unit) {

        apiService.getCongregacoes().enqueue(CongregacoesCallback(callback))
    }

    /**
     * The child is registered under the stored user's id. A null birth date is sent as null even
     * though the body is cast to a String map.
     */
    fun cadastrarCrianca(nome: String, sobrenome: String, sexo: String, observacoes: String, nascimento: Date?, callback: (Boolean) -> Unit) {

        var dataNasc: String? = null
        try {
            dataNasc = SimpleDateFormat("yyyy-MM-dd").format(nascimento)
        } catch ( e: Exception ) {}

        val body: Map<String, Any?> = mapOf(
            "nome" to nome,
            "sobrenome" to sobrenome,
            "sexo" to sexo,
            "observacoes" to observacoes,
            "dataNascimento" to dataNasc
        )

        apiService.cadastraCrianca("Bearer ${prefs.token}", prefs.usuario?.id?:0, body as Map<String, String>)
            .enqueue(CadastrarCriancaCallback(this, callback))
    }

    /**
     * Same body as cadastrarCrianca, sent to the existing child's path instead.
     */
    fun alterarCrianca(idCrianca: String, nome: String, sobrenome: String, sexo: String, observacoes: String, nascimento: Date?, callback: (Boolean) -> Unit) {

        var dataNasc: String? = null
        try {
            dataNasc = SimpleDateFormat("yyyy-MM-dd").format(nascimento)
        } catch ( e: Exception ) {}

        val body: Map<String, Any?> = mapOf(
            "nome" to nome,
            "sobrenome" to sobrenome,
            "sexo" to sexo,
            "observacoes" to observacoes,
            "dataNascimento" to dataNasc
        )

        // idCrianca.toInt() throws NumberFormatException for non-numeric input. That happens
        // synchronously, before any request is sent.
        apiService.alterarCrianca("Bearer ${prefs.token}", prefs.usuario?.id?:0, idCrianca.toInt(), body as Map<String, String>)
            .enqueue(AlterarCriancaCallback(this, callback))
    }

    /**
     * Uses the same body keys as cadastrarEndereco; the difference is that the numeric idEndereco
     * in the path selects the existing address to update.
     */
    fun atualizarEndereco(idEndereco: String, endereco: String, complemento: String, cidade: String, estado: String, pais: String, cep: String, categoria: String, callback: (Boolean) -> Unit) {

        val body: Map<String, Any?> = mapOf(
            "logradouro" to endereco,
            "complemento" to complemento,
            "cidade" to cidade,
            "estado" to estado,
            "pais" to pais,
            "codigoPostal" to cep,
            "categoria" to categoria
        )

        apiService.atualizarEndereco("Bearer ${prefs.token}", prefs.usuario?.id?:0, idEndereco.toInt(), body as Map<String, String>)
            .enqueue(AtualizarEnderecoCallback(this, callback))

    }

    /**
     * Creates a new address under the stored user's id. The result is handled by
     * CadastrarEnderecoCallback, which also receives this repository.
     */
    fun cadastrarEndereco(endereco: String, complemento: String, cidade: String, estado: String, pais: String, cep: String, categoria: String, callback: (Boolean) -> Unit) {

        val body: Map<String, Any?> = mapOf(
            "logradouro" to endereco,
            "complemento" to complemento,
            "cidade" to cidade,
            "estado" to estado,
            "pais" to pais,
            "codigoPostal" to cep,
            "categoria" to categoria
        )

        apiService.cadastraEndereco("Bearer ${prefs.token}", prefs.usuario?.id?:0, body as Map<String, String>)
            .enqueue(CadastrarEnderecoCallback(this, callback))
    }

    /**
     * Deletes by the numeric child id. Non-numeric input throws before the request is made.
     */
    fun deletarCrianca(idCrianca: String, callback: (Boolean) -> Unit) {
        println("deuproblemaaqui${prefs.usuario?.id} $idCrianca")
        apiService.deletarCrianca("Bearer ${prefs.token}", prefs.usuario?.id?:0, idCrianca.toInt())
            .enqueue(DeletarCriancaCallback(this, callback))
    }

    /**
     * Deletes by the numeric address id under the stored user. Non-numeric input throws before the
     * request is made.
     */
    fun deletarEndereco(idEndereco: String, callback: (Boolean) -> Unit) {
        apiService.deletarEndereco("Bearer ${prefs.token}", prefs.usuario?.id?:0, idEndereco.toInt())
            .enqueue(DeletarEnderecoCallback(this, callback))
    }
}
