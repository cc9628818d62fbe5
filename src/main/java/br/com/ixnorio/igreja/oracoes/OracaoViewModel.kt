/*
 * Gives screens the prayer operations by passing each call straight to one OracaoRespository built
 * from the Application. Because the repository belongs to the ViewModel, it lasts as long as the
 * ViewModel does. Results come back through the caller's callbacks rather than LiveData. The
 * Context parameters some methods take are not passed on.
 */
package br.com.ixnorio.igreja.oracoes

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import br.com.ixnorio.igreja.api.Response

import java.io.File
import java.io.IOException

class OracaoViewModel(application: Application): AndroidViewModel(application) {

    /**
     * getApplication() supplies the application context, so the repository holds no Activity.
     */
    private var repository = OracaoRespository(getApplication())

    private val oracoes = MutableLiveData<Oracao>()

    /**
     * The callback type allows a null list, so callers must handle null as well as empty.
     */
    fun getOracoes(context: Context, callback: (List<Oracao>?) -> Unit) {
        repository.getOracoes(callback)
    }

    fun getOracao(context: Context, oracaoID: Int, callback: (Oracao?) -> Unit) {
        repository.getOracao(oracaoID, callback)
    }

    fun curtirOracao(context: Context, oracaoID: Int, usuarioID: Int, callback: (Response) -> Unit) {
        repository.curtirOracao(oracaoID, usuarioID, callback)
    }

    fun descurtirOracao(context: Context, oracaoID: Int, usuarioID: Int, callback: (Response) -> Unit) {
        repository.descurtirOracao(oracaoID, usuarioID, callback)
    }

    /**
     * The yes/no choices are Ints and the file may be null. The outcome arrives only as a Boolean.
     */
    fun cadastrarOracao(nome: String, mensagem: String, pais: String, estado: String, cidade: String, motivo: String, motivoId: Int, receberVisita: Int, receberLigacao: Int, publicarMural: Int, file: File?, callback: (Boolean) -> Unit) {
        repository.cadastrarOracao(nome, mensagem, pais, estado, cidade, motivo, motivoId, receberVisita, receberLigacao, publicarMural, file, callback)
    }

    /**
     * Here cidade comes before estado, while cadastrarOracao takes estado first, so check the
     * argument order at call sites.
     */
    fun cadastrarOracaoAnonima(nome: String, cidade: String, estado: String, motivo: String, descricao: String, callback: (Boolean) -> Unit) {
        repository.cadastrarOracaoAnonima(nome, cidade, estado, motivo, descricao, callback)
    }

    fun enviarMensagem(context: Context, oracaoID: Int, usuarioID: Int, mensagem: String, callback: (Response) -> Unit) {
        repository.enviarMensagem(oracaoID, usuarioID, mensagem, callback)
    }

    fun apagarOracao(oracaoID: Int, callback: (Boolean) -> Unit) {
        repository.apagarOracao(oracaoID, callback)
    }

    fun getMotivosOracao(callback: (List<MotivoOracao>?) -> Unit) {
        repository.getMotivosOracao(callback)
    }

    @Throws(IOException::class)
    fun getVersiculo(callback: (String) -> Unit) {
        repository.getVersiculo(callback)
    }

}
