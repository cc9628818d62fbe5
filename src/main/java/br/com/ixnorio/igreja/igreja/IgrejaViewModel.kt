/*
 * Thin view-model layer that forwards every request to one IgrejaRepository built when the view
 * model is created. Results arrive through callbacks, while notifications are also exposed as
 * LiveData taken from the repository once in init.
 */
package br.com.ixnorio.igreja.igreja

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import br.com.ixnorio.igreja.main.ItemMenu
import br.com.ixnorio.igreja.notificacao.Notificacao
import br.com.ixnorio.igreja.utils.BaseActivity

class IgrejaViewModel(application: Application): AndroidViewModel(application) {

    /**
     * Created once per view model, so all calls share the same repository instance.
     */
    private var repository: IgrejaRepository
    val notificacoes: LiveData<List<Notificacao>>

    /**
     * repository must be assigned before notificacoes is read, since notificacoes holds the
     * repository's own LiveData reference.
     */
    init {
        // Passes the Application, not an Activity.
        repository = IgrejaRepository(getApplication())
        notificacoes = repository.notificacoes
    }

    fun getIgrejaInfo(callback: (info: IgrejaInfo?) -> Unit) {
        repository.getInfoIgreja(callback)
    }

    fun setDeviceTokenPush(token: String, callback: () -> Unit) {
        repository.setDeviceTokenPush(token, callback)
    }

    fun registerDeviceInstallation() {
        repository.registerDeviceInstallation()
    }

    fun subscribeTopicPush(token: String, topic: String, callback: () -> Unit) {
        repository.subscribeTopicPush(token, topic, callback)
    }

    fun unsubscribeTopicPush(token: String, topic: String, callback: () -> Unit) {
        repository.unsubscribeTopicPush(token, topic, callback)
    }

    fun sendMessageOpened(messageId: String) {
        repository.sendMessageOpened(messageId)
    }

    fun getMenu(callback: (itens: List<ItemMenu>) -> Unit) {
        repository.getMenu(callback)
    }

    fun getNotificacoes(callback: (notificacoes: List<Notificacao>?) -> Unit) {
        repository.getNotificacoes(callback)
    }

    /**
     * Unlike the other methods, this takes a BaseActivity, which is handed straight to the
     * repository.
     */
    fun carregaNotificacoes(activity: BaseActivity) {
        repository.carregaNotificacoes(activity)
    }

    fun visualizaNotificacoes() {
        repository.visualizaNotificacoes()
    }

    /**
     * Returns Unit and takes no callback, so callers cannot tell from here when the update
     * finishes.
     */
    fun atualizaMetodosPagamento() {
        return repository.atualizaMetodosPagamento()
    }

    /**
     * The callback may receive null instead of a list.
     */
    fun getMetodosPagamento(callback: (metodos: List<GatewayPagamento>?) -> Unit) {
        return repository.getMetodosPagamento(callback)
    }

    fun getLocaisIgrejas(callback: (locais: List<LocalIgreja>?) -> Unit) {
        return repository.getLocaisIgrejas(callback)
    }

    fun getModulos(callback: (modulos: List<Modulo>?) -> Unit) {
        repository.getModulos(callback)
    }
}
