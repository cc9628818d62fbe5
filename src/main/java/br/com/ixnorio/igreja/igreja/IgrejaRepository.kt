/*
 * Acts as the app's single data access point, combining two Retrofit services, a Prefs wrapper and
 * DAOs from the local database. Several reads first hand the caller a locally cached value and
 * then fetch from the network, so their callbacks can run twice, first with cached data and then
 * with fresh data. Fresh results are written back to the cache after the callback. Push-device and
 * topic calls go to a separate notification service, with a "key=" header built from a string
 * resource. Database work is moved off the calling thread with Anko's doAsync.
 */
package br.com.ixnorio.igreja.igreja

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.ApiPrimeNotification
import br.com.ixnorio.igreja.api.CallListener
import br.com.ixnorio.igreja.api.ResponseGateways
import br.com.ixnorio.igreja.api.ResponseLocaisIgrejas
import br.com.ixnorio.igreja.api.ResponseMenu
import br.com.ixnorio.igreja.api.ResponseModulos
import br.com.ixnorio.igreja.api.ResponseNotificacoes
import br.com.ixnorio.igreja.database.IgrejaDatabase
import br.com.ixnorio.igreja.main.ItemMenu
import br.com.ixnorio.igreja.notificacao.Notificacao
import br.com.ixnorio.igreja.notificacao.PushDevice
import br.com.ixnorio.igreja.notificacao.PushTopic
import br.com.ixnorio.igreja.notificacao.ResponsePrimePush
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.uiThread
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.UUID

class IgrejaRepository(val context: Context): AnkoLogger {

    /**
     * Created on first use, so building the main API client waits until a method needs it; the
     * unauthorized hook passed to API.create has an empty body.
     */
    private val apiService by lazy {
        API.create(object : CallListener {
            override fun unauthorized() {
            }
        })
    }
    private val notificationApi = ApiPrimeNotification.create()
    private val prefs: Prefs = Prefs(context)
    private val database = IgrejaDatabase.getDatabase(context)
    private val menuDao = database.menuDao()
    private val notificacoesDao = database.notificacoesDao()
    private val igrejaDao = database.igrejaDao()
    /**
     * Exposes the stored notifications as LiveData; carregaNotificacoes also observes this same
     * instance once to read the current local state before inserting.
     */
    val notificacoes: LiveData<List<Notificacao>> = notificacoesDao.getNotificacoes()

    /**
     * The callback may run twice: once right away with the info held in prefs, if any, and again
     * when the request finishes. Without a cached value and with a failed request, the only call
     * it gets is callback(null).
     */
    fun getInfoIgreja(callback: (IgrejaInfo?) -> Unit) {
        val infoAtual = prefs.infoIgreja
        infoAtual?.let(callback)

        apiService.getInfoIgreja().enqueue(object :
            Callback<IgrejaInfo> {
            override fun onFailure(call: Call<IgrejaInfo>, t: Throwable) {
                t.printStackTrace()
                callback(infoAtual)
            }

            override fun onResponse(
                call: Call<IgrejaInfo>,
                response: Response<IgrejaInfo>
            ) {
                // A null body, such as from an error status, falls back to the cached info, so the
                // UI keeps showing the last known data.
                val info = if (response.body() != null) response.body() else infoAtual
                callback(info)
                // Prefs is updated only after the callback and only with a non-null value, so a
                // failed fetch never clears the cache.
                info?.let { prefs.infoIgreja = it }
            }

        })
    }

    /**
     * Records in prefs whether the token reached the push service. The callback runs only on
     * success, meaning a non-null body whose message is null; any other outcome sets the flag to
     * false without calling back.
     */
    fun setDeviceTokenPush(token: String, callback: () -> Unit) {
        notificationApi.setDeviceTokenPush("key=" + context.getString(R.string.notificacao_prime_key),PushDevice(token)).enqueue(object :
            Callback<ResponsePrimePush> {
            override fun onFailure(call: Call<ResponsePrimePush>, t: Throwable) {
                t.printStackTrace()
                prefs.primePushEnviouToken = false
            }

            override fun onResponse(
                call: Call<ResponsePrimePush>,
                response: Response<ResponsePrimePush>
            ) {
                val responsePrimePush = response.body()
                if (responsePrimePush != null && responsePrimePush.message == null) {
                    prefs.primePushEnviouToken = true
                    callback()
                } else prefs.primePushEnviouToken = false
            }

        })
    }

    /**
     * Creates a random installation id on the first call and keeps it in prefs, so later calls
     * register the same id again.
     */
    fun registerDeviceInstallation() {
        if (prefs.androidDeviceUUID == null) {
            val uuid = UUID.randomUUID()
            if (uuid != null) {
                prefs.androidDeviceUUID = uuid.toString()
            }
        }
        // Stops without a request if prefs still yields no id after the write above.
        val installationId = prefs.androidDeviceUUID?: return
        notificationApi.registerDeviceInstallation("key=" + context.getString(R.string.notificacao_prime_key), PushDevice(installationId)).enqueue(object :
            Callback<ResponsePrimePush> {
            override fun onFailure(call: Call<ResponsePrimePush>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<ResponsePrimePush>,
                response: Response<ResponsePrimePush>
            ) {
                info { "onresponse register device installation " + response.body() }
            }
        })
    }

    /**
     * Success means a body whose message is null; only then does the callback run, and failures
     * are only printed.
     */
    fun subscribeTopicPush(token: String, topic: String, callback: () -> Unit) {
        notificationApi.addTopicPush("key=" + context.getString(R.string.notificacao_prime_key), PushTopic(token = token, topic = topic, active = true)).enqueue(object :
            Callback<ResponsePrimePush> {
            override fun onFailure(call: Call<ResponsePrimePush>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<ResponsePrimePush>,
                response: Response<ResponsePrimePush>
            ) {
                val responsePrimePush = response.body()
                if (responsePrimePush != null && responsePrimePush.message == null) {
                    callback()
                }
            }

        })
    }

    /**
     * Uses the same addTopicPush endpoint as subscribeTopicPush and differs only in sending active
     * = false.
     */
    fun unsubscribeTopicPush(token: String, topic: String, callback: () -> Unit) {
        notificationApi.addTopicPush("key=" + context.getString(R.string.notificacao_prime_key), PushTopic(token = token, topic = topic, active = false)).enqueue(object :
            Callback<ResponsePrimePush> {
            override fun onFailure(call: Call<ResponsePrimePush>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<ResponsePrimePush>,
                response: Response<ResponsePrimePush>
            ) {
                val responsePrimePush = response.body()
                if (responsePrimePush != null && responsePrimePush.message == null) {
                    callback()
                }
            }

        })
    }

    /**
     * Reports only that a message was opened; the response body is ignored and failures are only
     * printed.
     */
    fun sendMessageOpened(messageId: String) {
        notificationApi.messageOpened("key=" + context.getString(R.string.notificacao_prime_key), messageId).enqueue(object :
            Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<String>,
                response: Response<String>
            ) {

            }
        })
    }

    /**
     * Reads the stored menu in the background and hands it over at once if it is non-empty; that
     * first callback runs on the doAsync thread, not the UI thread. After the request finishes,
     * the callback runs again, so with a non-empty cache the caller gets the menu twice.
     */
    fun getMenu(callback: (List<ItemMenu>) -> Unit) {
        info { "getMenu" }
        doAsync {
            info { "getMenu2" }
            val menu = menuDao.getMenu()
            info { "getMenu3 " + menu }
            if (menu.isNotEmpty()) {
                callback(menu)
            }

            apiService.getMenu().enqueue(object : Callback<ResponseMenu> {
                override fun onFailure(call: Call<ResponseMenu>, t: Throwable) {
                    t.printStackTrace()
                    info { "getMenu Fail" }
                    // On failure the cached menu is passed on even when it is empty, so the caller
                    // always gets at least one callback.
                    callback(menu)
                }

                override fun onResponse(
                    call: Call<ResponseMenu>,
                    response: Response<ResponseMenu>
                ) {
                    // A missing body or menu field falls back to the cached list. Sorting by ordem
                    // turns items with ordem 3, 1, 2 into the order 1, 2, 3, matching the order in
                    // which they are stored.
                    val body = response.body()?.igrejaAppMenu ?: menu
                    val menuOrdenado = body.sortedBy { it.ordem }
                    info { "getMenu onResponse " + menuOrdenado }
                    callback(menuOrdenado)

                    // The cache is replaced by deleting every row and then inserting the new list,
                    // so a read between the two steps can see an empty menu. The inner menu value
                    // here shadows the outer one and is only logged.
                    doAsync{
                        menuDao.deleteAllItensMenu()
                        val menu = menuDao.getMenu()
                        info { "getMenu vazio " + menu }
                        val result = menuDao.insertAllItensMenu(menuOrdenado)
                        info { "getMenu insert " + result }
                        // Prefetches every item image once the new menu is stored.
                        cacheImages(menuOrdenado)
                    }

                }
            })

        }

    }

    /**
     * Goes to the network only when the local table is empty; with cached gateways it returns them
     * and never refreshes, which is left to atualizaMetodosPagamento. The callback gets null on
     * failure or when the server returns a missing or empty list.
     */
    fun getMetodosPagamento(callback: (List<GatewayPagamento>?) -> Unit) {
        doAsync {
            val metodosPagamentoDisponiveis = igrejaDao.getMetodosPagamentoDisponiveis()
            info { "metodos disponiveis = $metodosPagamentoDisponiveis" }
            // The DAO is read on the background thread, then the branch runs on the UI thread, so
            // the cached case calls back on the UI thread.
            uiThread {
                if (metodosPagamentoDisponiveis.isEmpty()) {
                    apiService.getMetodosPagamentoDisponiveis().enqueue(object :
                        Callback<ResponseGateways> {
                        override fun onFailure(call: Call<ResponseGateways>, t: Throwable) {
                            t.printStackTrace()
                            callback(null)
                        }

                        override fun onResponse(
                            call: Call<ResponseGateways>,
                            response: Response<ResponseGateways>
                        ) {
                            val body = response.body()
                            val metodosPagamento = body?.metodosPagamento
                            if (metodosPagamento != null && metodosPagamento.isNotEmpty()) {
                                callback(metodosPagamento)
                                // The callback is given the fresh list before the cache is
                                // rewritten in the background with delete-then-insert.
                                doAsync {
                                    igrejaDao.deleteAllMetodosPagamentoDisponiveis()
                                    val metodosDisponiveis = igrejaDao.getMetodosPagamentoDisponiveis()
                                    info { "attGateway vazio " + metodosDisponiveis }
                                    val result = igrejaDao.insertAllMetodosPagamento(metodosPagamento)
                                    info { "attgateway insert " + result }
                                }
                            } else callback(null)
                        }

                    })
                } else {
                    callback(metodosPagamentoDisponiveis)
                }
            }
        }
    }

    /**
     * Refreshes the stored payment gateways without a callback. A failed request, or a missing or
     * empty list, leaves the stored rows untouched.
     */
    fun atualizaMetodosPagamento() {
        apiService.getMetodosPagamentoDisponiveis().enqueue(object :
            Callback<ResponseGateways> {
            override fun onFailure(call: Call<ResponseGateways>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<ResponseGateways>,
                response: Response<ResponseGateways>
            ) {
                val body = response.body()
                val metodosPagamento = body?.metodosPagamento
                if (metodosPagamento != null && metodosPagamento.isNotEmpty()) {
                    doAsync {
                        igrejaDao.deleteAllMetodosPagamentoDisponiveis()
                        val metodosDisponiveis = igrejaDao.getMetodosPagamentoDisponiveis()
                        info { "attGateway vazio " + metodosDisponiveis }
                        val result = igrejaDao.insertAllMetodosPagamento(metodosPagamento)
                        info { "attgateway insert " + result }
                    }
                }
            }

        })
    }

    /**
     * Loads each image URL through Glide into a target that discards the drawable, so the only
     * effect is to fill Glide's cache for later displays.
     */
    private fun cacheImages(items:List<ItemMenu>){
        items.forEach {itemmenu ->
            Glide.with(context)
                .load(itemmenu.image?.url)
                .into(object : SimpleTarget<Drawable?>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable?>?
                    ) {
                    }
                })
        }
    }

    /**
     * Sends the saved token as a Bearer header and returns the server list directly, without
     * touching the database; null means failure or no body.
     */
    fun getNotificacoes(callback: (List<Notificacao>?)->Unit) {
        apiService.getNotificacoes("Bearer " + prefs.token).enqueue(object : Callback<ResponseNotificacoes> {
            override fun onFailure(call: Call<ResponseNotificacoes>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                call: Call<ResponseNotificacoes>,
                response: Response<ResponseNotificacoes>
            ) {
                val body = response.body()
                callback(body?.notificacoes)
            }

        })
    }

    /**
     * Stores server notifications locally. Once the fetch succeeds, it observes the LiveData with
     * the activity as lifecycle owner to read what is stored now, then inserts the new list in the
     * background. If nothing was stored before, as on a first load, every notification is marked
     * as viewed so the first batch does not show as unread.
     */
    fun carregaNotificacoes(activity: BaseActivity) {
        apiService.getNotificacoes("Bearer " + prefs.token).enqueue(object : Callback<ResponseNotificacoes> {
            override fun onFailure(call: Call<ResponseNotificacoes>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<ResponseNotificacoes>,
                response: Response<ResponseNotificacoes>
            ) {
                val body = response.body()
                val notificacoesNovo = body?.notificacoes
                if (notificacoesNovo != null) {
                    info { "notificacoes Novo " + notificacoesNovo }
                    notificacoes.observe(activity, object:
                        Observer<List<Notificacao>> {
                        // Removing the observer on its first emission makes this a one-time read;
                        // otherwise each later database change would insert and mark again.
                        override fun onChanged(notificacoesAtual: List<Notificacao>?) {
                            notificacoes.removeObserver(this)
                            info { "notificacoesAtual " + notificacoesAtual }
                            doAsync {
                                notificacoesDao.insertAllNotificacoes(notificacoesNovo)
                                // notificacoesAtual is the snapshot taken before the insert, so
                                // the check reflects the earlier state and not the rows just
                                // added.
                                if (notificacoesAtual.isNullOrEmpty()) {
                                    info { "mudar todos pra visto" }
                                    notificacoesDao.setTodasNotificacoesVisualizadas(true)
                                }

                            }

                        }
                    })
                }
            }

        })
    }

    /**
     * Marks all stored notifications as viewed on a background thread; observers of notificacoes
     * receive the change through the LiveData.
     */
    fun visualizaNotificacoes() {
        doAsync {
            notificacoesDao.setTodasNotificacoesVisualizadas(true)
        }
    }

    /**
     * Same pattern as getNotificacoes: Bearer token from prefs, and null on failure or a missing
     * body.
     */
    fun getLocaisIgrejas(callback: (List<LocalIgreja>?) -> Unit) {
        apiService.getLocaisIgrejas("Bearer " + prefs.token).enqueue(object: Callback<ResponseLocaisIgrejas>{
            override fun onFailure(call: Call<ResponseLocaisIgrejas>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                call: Call<ResponseLocaisIgrejas>,
                response: Response<ResponseLocaisIgrejas>
            ) {
                val body = response.body()
                callback(body?.locais)
            }

        })
    }

    /**
     * Returns the modules from the server as they are, with no caching; null covers both a failed
     * request and a response without a body.
     */
    fun getModulos(callback: (List<Modulo>?) -> Unit) {
        apiService.getModulos("Bearer " + prefs.token).enqueue(object : Callback<ResponseModulos> {
            override fun onFailure(call: Call<ResponseModulos>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                call: Call<ResponseModulos>,
                response: Response<ResponseModulos>
            ) {
                val body = response.body()
                callback(body?.modulos)
            }

        })
    }

}
