/*
 * Gives screens one entry point for account work: each method passes its arguments to a single
 * UsuarioRepository built from the application context. Results come back through the caller's
 * callback rather than a return value. Login, password recovery, profile updates, visitors,
 * children, addresses, cards and the spinner lists all go this way. The view model keeps no state
 * of its own beyond the repository reference, so screens see results only through those callbacks
 * and the usuario property.
 */
package br.com.ixnorio.igreja.conta

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import br.com.ixnorio.igreja.congregacao.Congregacao
import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import java.io.File
import java.util.Date

class UsuarioViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built from the Application held by this AndroidViewModel. Being a var it can be replaced
     * later, and usuario and every method use whichever instance is set when they are called.
     */
    var repository: UsuarioRepository = UsuarioRepository(getApplication())

    /**
     * Always asks the repository for the user, which reads it where login, getUser and the
     * updates store it (Prefs), so every screen sees the same signed-in user.
     */
    val usuario: Usuario?
        get() = repository.usuario

    /**
     * Logs under the tag tryLogin, which getUser and recuperarSenha reuse, so one logcat filter
     * shows all three calls. The callback gets a nullable Usuario and a nullable String; which one
     * is filled on success or failure is up to the repository.
     */
    fun tryLogin(email: String, senha: String, callback: (Usuario?, String?) -> Unit) {
        Log.d("tryLogin", "ok")
        repository.getUsuario(email, senha, callback)
    }

    fun getUser(callback: (Usuario?, String?) -> Unit) {
        Log.d("tryLogin", "ok")
        repository.getUser(callback)
    }

    fun getUsuarios(context: Context, callback: (List<Usuario>) -> Unit) {
        repository.getUsuarios(context, callback)
    }

    /**
     * This is one of three updateUser overloads. It takes the birth date as a String along with
     * cpf, while the other two take nascimento as a Date? plus an optional image file.
     */
    fun updateUser(telefone: String, nascimento: String, cpf: String, callback: (Boolean) -> Unit) {
        repository.atualizaUsuario(telefone, nascimento, cpf, callback)
    }

    fun updateUser(
        nome: String, sobrenome: String, tipo: String, telefone: String,
        nascimento: Date?, imageFile: File?, callback: (Boolean) -> Unit
    ) {
        repository.atualizaUsuario(nome, sobrenome, tipo, telefone, nascimento, imageFile, callback)
    }

    fun updateUser(
        nome: String, sobrenome: String, tipo: String, telefone: String, nascimento: Date?,
        sexo: String, casamento: Date?, visita: String, ligacao: String, qtdFilhos: Int?,
        estadoCivil: String, ocupacao: String, congregacaoId: Int?,
        imageFile: File?, callback: (Boolean) -> Unit
    ) {
        // The repository takes these in a different order from this method's parameters (sexo,
        // estadoCivil, casamento, ocupacao, congregacaoId, visita, ligacao, qtdFilhos). A change
        // to either signature must keep this mapping in step, and since many of them are Strings,
        // a swap would still compile.
        repository.atualizaUsuario(
            nome,
            sobrenome,
            tipo,
            telefone,
            nascimento,
            sexo,
            estadoCivil,
            casamento,
            ocupacao,
            congregacaoId,
            visita,
            ligacao,
            qtdFilhos,
            imageFile, callback
        )
    }

    fun recuperarSenha(email: String, callback: (Int, String?) -> Unit) {
        Log.d("tryLogin", "ok")
        repository.recuperarSenha(email, callback)
    }

    /**
     * Logging out only asks the repository to drop the stored user. Nothing else is cleared here.
     */
    fun logout() {
        repository.removeUsuario()
    }

    fun getVisitante(context: Context, email: String, callback: (Usuario?) -> Unit) {
        // The repository expects the callback before email, the reverse of this method's order.
        repository.getVisitante(context, callback, email)
    }

    fun getVisitantes(context: Context, nome: String, email: String, callback: (List<Usuario>) -> Unit) {
        // Here too the callback moves ahead of nome and email.
        repository.getVisitantes(context, callback, nome, email)
    }

    fun cadastrarUsuario(usuario: Usuario, imageFile: File?, callback: (Boolean, String?) -> Unit) {
        repository.cadastraUsuario(usuario, imageFile, callback)
    }

    fun refreshToken() {
        repository.refreshToken()
    }

    fun getCartoesUsuario(callback: (List<CartaoUsuario>) -> Unit) {
        repository.getCartoesUsuario(callback)
    }

    fun getEstadoCivil(callback: (List<ObjetoSpinner>?) -> Unit) {
        repository.getEstadoCivil(callback)
    }

    fun getPais(callback: (List<ObjetoSpinnerPais>?) -> Unit) {
        repository.getPais(callback)
    }

    fun getOcupacao(callback: (List<ObjetoSpinner>?) -> Unit) {
        // Forwards to getOcupacoes. The spinner and congregation lists arrive nullable, unlike
        // getUsuarios and getVisitantes, so callers must handle null.
        repository.getOcupacoes(callback)
    }

    fun getCongregacoes(callback: (List<Congregacao>?) -> Unit) {
        repository.getCongregacoes(callback)
    }

    fun cadastrarCrianca(
        nome: String,
        sobrenome: String,
        sexo: String,
        observacoes: String,
        nascimento: Date?,
        callback: (Boolean) -> Unit
    ) {
        repository.cadastrarCrianca(nome, sobrenome, sexo, observacoes, nascimento, callback)
    }

    fun alterarCrianca(
        idCrianca: String,
        nome: String,
        sobrenome: String,
        sexo: String,
        observacoes: String,
        nascimento: Date?,
        callback: (Boolean) -> Unit
    ) {
        repository.alterarCrianca(
            idCrianca,
            nome,
            sobrenome,
            sexo,
            observacoes,
            nascimento,
            callback
        )
    }

    fun deletarCrianca(idCrianca: String, callback: (Boolean) -> Unit) {
        repository.deletarCrianca(idCrianca, callback)
    }

    fun cadastrarEndereco(
        endereco: String,
        complemento: String,
        cidade: String,
        estado: String,
        pais: String,
        cep: String,
        categoria: String,
        callback: (Boolean) -> Unit
    ) {
        repository.cadastrarEndereco(
            endereco,
            complemento,
            cidade,
            estado,
            pais,
            cep,
            categoria,
            callback
        )
    }

    fun atualizarEndereco(
        idEndereco: String,
        endereco: String,
        complemento: String,
        cidade: String,
        estado: String,
        pais: String,
        cep: String,
        categoria: String,
        callback: (Boolean) -> Unit
    ) {
        repository.atualizarEndereco(
            idEndereco,
            endereco,
            complemento,
            cidade,
            estado,
            pais,
            cep,
            categoria,
            callback
        )
    }

    fun deletarEndereco(idEndereco: String, callback: (Boolean) -> Unit) {
        repository.deletarEndereco(idEndereco, callback)
    }

}
