/*
 * Provides a shared base activity that other screens extend: it sets up the common view models,
 * dialogs, fonts, menu navigation, donation and live-stream launching, and push-topic
 * registration. onCreate loads the church info from Prefs, fetches every lateinit view model, and
 * only then reports an opened notification, because that report needs igrejaViewModel.
 * menuItemClicked is the central router: it gates items on login, then uses the item code to
 * choose a screen, browser or external app, with helpers appending user credentials to URLs. The
 * term properties and abrirAoVivo read the infoIgreja loaded in onCreate, while menuItemClicked
 * reads Prefs again on each click.
 */
package br.com.ixnorio.igreja.utils

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.carteirinha.CarteirinhaViewModel
import br.com.ixnorio.igreja.carteirinhamembro.CarteirinhaMembroViewModel
import br.com.ixnorio.igreja.celula.CelulaViewModel
import br.com.ixnorio.igreja.celula.CelulasActivity
import br.com.ixnorio.igreja.conta.LoginActivity
import br.com.ixnorio.igreja.conta.UsuarioViewModel
import br.com.ixnorio.igreja.cultos.AoVivoActivity
import br.com.ixnorio.igreja.cultos.CultoAoVivoActivity
import br.com.ixnorio.igreja.cultos.CultosActivity
import br.com.ixnorio.igreja.cultos.CultosViewModel
import br.com.ixnorio.igreja.cultos.InfoCultoAoVivo
import br.com.ixnorio.igreja.devocional.DevocionaisActivity
import br.com.ixnorio.igreja.devocional.DevocionaisViewModel
import br.com.ixnorio.igreja.eventos.EventoViewModel
import br.com.ixnorio.igreja.eventos.EventosActivity
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.igreja.IgrejaViewModel
import br.com.ixnorio.igreja.igreja.LocaisIgrejasActivity
import br.com.ixnorio.igreja.igreja.SobreIgrejaActivity
import br.com.ixnorio.igreja.main.ItemMenu
import br.com.ixnorio.igreja.ministerios.MinisteriosActivity
import br.com.ixnorio.igreja.ministerios.MinisteriosViewModel
import br.com.ixnorio.igreja.noticias.NoticiasActivity
import br.com.ixnorio.igreja.noticias.NoticiasViewModel
import br.com.ixnorio.igreja.oracoes.OracaoViewModel
import br.com.ixnorio.igreja.oracoes.OracoesActivity
import br.com.ixnorio.igreja.oracoes.PedidoOracaoActivity
import br.com.ixnorio.igreja.plano.PlanoOracaoActivity
import br.com.ixnorio.igreja.plano.PlanosViewModel
import br.com.ixnorio.igreja.plano.VelaActivity
import br.com.ixnorio.igreja.podcast.PodcastActivity
import br.com.ixnorio.igreja.podcast.PodcastViewModel
import br.com.ixnorio.igreja.streaming.RadioActivity
import br.com.ixnorio.igreja.videos.VideoExternoActivity
import br.com.ixnorio.igreja.videos.VideoViewModel
import br.com.ixnorio.igreja.videos.VideosActivity
import br.com.ixnorio.igreja.videos.YoutubeFullscreenActivity

import com.google.firebase.iid.FirebaseInstanceId

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.browse
import org.jetbrains.anko.info
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

open class BaseActivity : AppCompatActivity(), AnkoLogger {
    /**
     * Created on first access and scoped to this activity, so every use in this class shares one
     * UsuarioViewModel; a null usuario is treated as logged out everywhere below.
     */
    val usuarioViewModel by lazy { ViewModelProviders.of(this).get(UsuarioViewModel::class.java) }
    /**
     * Set from Prefs in onCreate; while null, the term getters fall back to string resources and
     * temInfoParaAbas depends only on the chat flag.
     */
    var infoIgreja: IgrejaInfo? = null
    /**
     * The getter never reads the backing field: it looks up "celula" in infoIgreja.termos and uses
     * the resource default when infoIgreja, the map or the key is null. The five properties below
     * follow the same pattern with their own keys.
     */
    var termoCelula: String = ""
        get() = infoIgreja?.termos?.get("celula") ?: getString(R.string.termo_celula_default)
    var termoCelulas: String = ""
        get() = infoIgreja?.termos?.get("celulas") ?: getString(R.string.termo_celulas_default)
    var termoDevocional: String = ""
        get() = infoIgreja?.termos?.get("devocional") ?: getString(R.string.termo_devocional_default)
    var termoDevocionais: String = ""
        get() = infoIgreja?.termos?.get("devocionais") ?: getString(R.string.termo_devocionais_default)
    var termoCongregacao: String = ""
        get() = infoIgreja?.termos?.get("congregacao") ?: getString(R.string.termo_congregacao_default)
    var termoCongregacoes: String = ""
        get() = infoIgreja?.termos?.get("congregacoes") ?: getString(R.string.termo_congregacoes_default)

    /**
     * These lateinit view models are assigned in onCreate; reading any of them before
     * super.onCreate has run in a subclass throws UninitializedPropertyAccessException.
     */
    lateinit var videoViewModel: VideoViewModel
    lateinit var noticiaViewModel: NoticiasViewModel
    lateinit var eventoViewModel: EventoViewModel
    lateinit var ministeriosViewModel: MinisteriosViewModel
    lateinit var oracaoViewModel: OracaoViewModel
    lateinit var planosViewModel: PlanosViewModel
    lateinit var igrejaViewModel: IgrejaViewModel
    lateinit var cultosViewModel: CultosViewModel
    lateinit var carteirinhaViewModel: CarteirinhaViewModel
    lateinit var carteirinhaMembroViewModel: CarteirinhaMembroViewModel
    lateinit var podcastViewModel: PodcastViewModel
    lateinit var celulasViewModel: CelulaViewModel
    lateinit var devocionalViewModel: DevocionaisViewModel

    /**
     * Wraps the base context with ViewPump so that views inflated in this activity pass through
     * its inflation interceptors.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before the view models so the term getters already see church data when
        // subclasses continue their onCreate.
        infoIgreja = Prefs(this).infoIgreja
        videoViewModel = ViewModelProviders.of(this).get(VideoViewModel::class.java)
        noticiaViewModel = ViewModelProviders.of(this).get(NoticiasViewModel::class.java)
        eventoViewModel = ViewModelProviders.of(this).get(EventoViewModel::class.java)
        ministeriosViewModel = ViewModelProviders.of(this).get(MinisteriosViewModel::class.java)
        oracaoViewModel = ViewModelProviders.of(this).get(OracaoViewModel::class.java)
        planosViewModel = ViewModelProviders.of(this).get(PlanosViewModel::class.java)
        igrejaViewModel = ViewModelProviders.of(this).get(IgrejaViewModel::class.java)
        cultosViewModel = ViewModelProviders.of(this).get(CultosViewModel::class.java)
        carteirinhaViewModel = ViewModelProviders.of(this).get(CarteirinhaViewModel::class.java)
        carteirinhaMembroViewModel = ViewModelProviders.of(this).get(CarteirinhaMembroViewModel::class.java)
        podcastViewModel = ViewModelProviders.of(this).get(PodcastViewModel::class.java)
        celulasViewModel = ViewModelProviders.of(this).get(CelulaViewModel::class.java)
        devocionalViewModel = ViewModelProviders.of(this).get(DevocionaisViewModel::class.java)

        // Must stay after the view model assignments because it calls igrejaViewModel.
        checkOpenedNotification()
    }

    /**
     * Hides the soft keyboard from the focused view's window; it does nothing when no view has
     * focus.
     */
    fun closeKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            view.windowToken.apply {
                imm.hideSoftInputFromWindow(this, 0)
            }
        }
    }

    fun showDialogLogin(titulo: String, mensagem: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(titulo)
        builder.setMessage(mensagem)
        // Yes opens LoginActivity and closes the dialog; No only closes it.
        builder.setPositiveButton(getString(R.string.sim)) { dialog, which -> startActivity<LoginActivity>(); dialog.dismiss() }
        builder.setNegativeButton(getString(R.string.nao)) { dialog, which -> dialog.dismiss() }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    fun showDialog(titulo: String, mensagem: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(titulo)
        builder.setMessage(mensagem)
        builder.setPositiveButton("Ok") { dialog, which -> dialog.dismiss() }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Reads church info from Prefs again instead of using infoIgreja, so a click sees whatever
     * Prefs holds at that moment. A flagRequerAutenticacao of null counts as not required.
     */
    fun menuItemClicked(itemMenu: ItemMenu) {
        val info = Prefs(this).infoIgreja
        if (itemMenu.flagRequerAutenticacao == true && usuarioViewModel.usuario == null) {
            showDialogLogin("Login", getString(R.string.main_msg_login))
        } else {
            when (itemMenu.codigo) {
                Constants.MENU_DOACOES -> {
                    // A null flagWebView defaults to opening the donation page inside the app.
                    doacoesClicked(info, itemMenu.flagWebView ?: true, itemMenu.url)
                }
                Constants.MENU_IGREJA -> {
                    startActivity<SobreIgrejaActivity>("titulo" to localeTitle(itemMenu))
                }
                Constants.MENU_BIBLIA -> {
                    startActivity<WebViewActivity>("url" to info?.urlBibliaExterna, "title" to localeTitle(itemMenu))
                }
                Constants.MENU_FACEBOOK -> {
                    browse(info?.facebook ?: "")
                }
                Constants.MENU_VELA -> {
                    startActivity<VelaActivity>()
                }
                Constants.MENU_CELULA -> {
                    startActivity<CelulasActivity>()
                }
                Constants.MENU_CULTO -> {
                    startActivity<CultosActivity>("titulo" to localeTitle(itemMenu))
                }
                Constants.MENU_AOVIVO -> {
                    // Only the exact value "external_url" selects the external video screen; any
                    // other value, or missing info, opens AoVivoActivity.
                    if (info?.servicoStreaming == "external_url") {
                        startActivity<VideoExternoActivity>("titulo" to localeTitle(itemMenu))
                    } else {
                        startActivity<AoVivoActivity>("titulo" to localeTitle(itemMenu))
                    }
                }
                Constants.MENU_VIDEOS -> {
                    startActivity<VideosActivity>("titulo" to localeTitle(itemMenu))
                }
                Constants.MENU_EVENTOS -> {
                    startActivity<EventosActivity>("titulo" to localeTitle(itemMenu))
                }
                Constants.MENU_DEVOCIONAL -> {
                    startActivity<DevocionaisActivity>("titulo" to localeTitle(itemMenu))
                }
                Constants.MENU_MURAL -> {
                    // The same menu code opens the prayer list when login is required and the
                    // request form otherwise.
                    if (itemMenu.flagRequerAutenticacao == true) {
                        startActivity<OracoesActivity>("titulo" to localeTitle(itemMenu))
                    } else {
                        startActivity<PedidoOracaoActivity>("titulo" to localeTitle(itemMenu))
                    }
                }
                Constants.MENU_PLANO -> {
                    startActivity<PlanoOracaoActivity>("titulo" to localeTitle(itemMenu))
                }
                Constants.MENU_RADIO -> {
                    // A non-empty url_radio resource overrides the item's url; with both empty the
                    // radio screen gets "".
                    val radio = if (getString(R.string.url_radio).isEmpty()) itemMenu.url ?: ""
                    else getString(R.string.url_radio)
                    startActivity<RadioActivity>(*arrayOf(
                            "titulo" to localeTitle(itemMenu),
                            "url" to radio
                    ))
                }
                Constants.MENU_MINISTERIOS -> {
                    startActivity<MinisteriosActivity>("titulo" to localeTitle(itemMenu))
                }
                Constants.MENU_NOTICIAS -> {
                    startActivity<NoticiasActivity>("titulo" to localeTitle(itemMenu))
                }
                Constants.MENU_PODCAST -> {
                    startActivity<PodcastActivity>("titulo" to localeTitle(itemMenu))
                }
                Constants.MENU_INSTAGRAM -> {
                    browse(info?.instagram ?: "")
                }
                Constants.MENU_LOCAIS -> {
                    startActivity<LocaisIgrejasActivity>()
                }
                Constants.MENU_WEB_BOOT -> {
                    startActivity<WebViewBotActivity>("url" to itemMenu.url)
                }
                Constants.MENU_RADIO_MAANAIM -> {
                    abrirOutroApp("com.jalrevio.radio.maanaim")
                }
                else -> {
                    // Reached only for codes that matched no constant above, so the anchor prefix
                    // check runs before the web-view flag. For a code of the anchor prefix
                    // followed by "abc", substringAfterLast passes "abc" as the anchor.
                    when {
                        itemMenu.codigo?.startsWith(Constants.MENU_PODCAST_ANCHOR) == true -> {
                            startActivity<PodcastActivity>(
                                    "titulo" to localeTitle(itemMenu),
                                    "anchor" to itemMenu.codigo?.substringAfterLast(Constants.MENU_PODCAST_ANCHOR)
                            )
                        }
                        itemMenu.flagWebView == true -> {
                            startActivity<WebViewActivity>(*arrayOf(
                                    "url" to tokenIsLogado(itemMenu.url, itemMenu.flagRequerAutenticacao),
                                    "title" to localeTitle(itemMenu))
                            )
                        }
                        else -> {
                            // Items with flagWebView false or null open in the external browser,
                            // and a null url becomes "".
                            browse(tokenIsLogado(itemMenu.url, itemMenu.flagRequerAutenticacao) ?: "")
                        }
                    }
                }
            }
        }
    }

    // Appends the user id and token to the url when the user is logged in and the item requires it
    fun tokenIsLogado(url: String?, flag: Boolean?): String? {
        val user = usuarioViewModel.usuario
        val urlWithToken = url + (if (url?.contains('?') == true) "&" else "?") + "user=${user?.id}&token=${Prefs(this@BaseActivity).token}"
        if (usuarioViewModel.usuario != null) {
            if (flag == true) {
                return urlWithToken
            }
        }
        return url
    }

    fun doacoesClicked(info: IgrejaInfo?, abrirWebView: Boolean, url: String? = null) {
        // An explicit url, even an empty one, wins over the church gateway URL; with neither
        // present the code falls through to the built-in page or a toast.
        if (url != null || !info?.urlGatewayPagamentoExterno.isNullOrEmpty()) {
            var u = url ?: info?.urlGatewayPagamentoExterno ?: ""
            this.info { "url doacao = $u" }
            // Credentials are added only when the URL matches one of the gateway hosts in the
            // regex and a user is logged in, so other payment sites never receive the token.
            if (Regex("doacoesapp\\.example/give|doacoesapp\\.staging\\.example/give").containsMatchIn(u)
                    && usuarioViewModel.usuario != null) {
                u = "$u${if (u.contains('?')) "&" else "?"}user=${usuarioViewModel.usuario?.id}&token=${Prefs(this).token}"
            }
            // Logs the URL cut off before "&token=", so the token is left out of the log whichever
            // separator was used before "user".
            this.info { "url doacao depois = ${u.substringBefore("&token=")}" }
            if (abrirWebView) startActivity<WebViewActivity>("url" to u, "title" to getString(R.string.doacoes_titulo))
            else browse(u, false)
        }
        else if (info?.flagPermitirDoacao == 1) {
            // The fallback donation page is built from a resource string formatted with the value
            // 10.
            startActivity<WebViewActivity>("url" to getString(R.string.doacoes_jalrevio_url, 10), "title" to getString(R.string.doacoes_titulo))
        } else {
            Toast.makeText(this, R.string.doacoes_breve, Toast.LENGTH_SHORT).show()
        }
    }

    fun abrirOutroApp(pacote: String) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry; in that case the Play Store page for the package opens.
        val launchIntent = packageManager.getLaunchIntentForPackage(pacote)
        if (launchIntent != null) {
            startActivity(launchIntent)
        } else {
            browse("https://play.google.com/store/apps/details?id=$pacote")
        }
    }

    protected fun abrirAoVivo(aoVivo: InfoCultoAoVivo, titulo: String = "") {
        // With tab data, the tabbed live-service screen is used; without it the video opens full
        // screen with no tabs.
        val abas = temInfoParaAbas(aoVivo)
        if (abas) {
            val intent = intentFor<CultoAoVivoActivity>()
            // A Twitch stream with an embedded player URL sends that URL; every other case sends
            // the item id as the YouTube id. The whole InfoCultoAoVivo is passed as well.
            if (infoIgreja?.servicoStreaming == "twitch" && !aoVivo.embeddedPlayerUrl.isNullOrEmpty()) {
                intent.putExtra("embeddedUrl", aoVivo.embeddedPlayerUrl)
            } else {
                intent.putExtra("idYoutube", aoVivo.id)
            }
            intent.putExtra("aovivo", aoVivo)
            // The title extra is left out when titulo is empty, so the target screen uses its own
            // default.
            if (titulo.isNotEmpty()) {
                intent.putExtra("titulo", titulo)
            }
            startActivity(intent)
        }
        else {
            if (infoIgreja?.servicoStreaming == "twitch" && !aoVivo.embeddedPlayerUrl.isNullOrEmpty()) {
                startActivity<VideoExternoActivity>("urlExterno" to aoVivo.embeddedPlayerUrl)
            } else {
                startActivity<YoutubeFullscreenActivity>("video" to aoVivo.id)
            }
        }
    }

    private fun temInfoParaAbas(aoVivo: InfoCultoAoVivo): Boolean {
        // Any one of these is enough to show tabs; note that an empty gateway URL still counts
        // because only null is checked.
        return infoIgreja?.flagPermitirDoacao == 1
                || infoIgreja?.urlGatewayPagamentoExterno != null
                || infoIgreja?.urlBibliaExterna != null
                || aoVivo.flagChat
    }

    /**
     * Registers the Firebase token with the backend and, only after that call's callback runs,
     * syncs the topic subscriptions with the current preferences; a null token skips everything.
     */
    fun sendPrimePush() {
        info { "sendPrimePush token=${FirebaseInstanceId.getInstance().token}" }
        val prefs = Prefs(this)
        FirebaseInstanceId.getInstance().token?.apply {
            val token = this
            igrejaViewModel.setDeviceTokenPush(token) {
                // "all" is always subscribed; the news, live-service and event topics follow the
                // matching notification preference each time this runs.
                igrejaViewModel.subscribeTopicPush(token, "all") { }
                if (prefs.notificacaoNoticias) {
                    igrejaViewModel.subscribeTopicPush(token, "noticias") { }
                } else {
                    igrejaViewModel.unsubscribeTopicPush(token, "noticias") { }
                }
                if (prefs.notificacaoAoVivo) {
                    igrejaViewModel.subscribeTopicPush(token, "cultos") { }
                } else {
                    igrejaViewModel.unsubscribeTopicPush(token, "cultos") { }
                }
                if (prefs.notificacaoEventos) {
                    igrejaViewModel.subscribeTopicPush(token, "eventos") { }
                } else {
                    igrejaViewModel.unsubscribeTopicPush(token, "eventos") { }
                }
                val usuario = prefs.usuario
                if (usuario != null) {
                    // A logged-in user is subscribed to a topic named by their email. When logged
                    // out, a stored email is unsubscribed and cleared only inside the callback, so
                    // it stays stored if that callback never runs.
                    igrejaViewModel.subscribeTopicPush(token, usuario.email) { }
                } else if (prefs.primePushEmailToUnsubscribe.isNotEmpty()) {
                    igrejaViewModel.unsubscribeTopicPush(token, prefs.primePushEmailToUnsubscribe) {
                        prefs.primePushEmailToUnsubscribe = ""
                    }
                }
            }
        }
    }

    fun registerDeviceInstallation() {
        igrejaViewModel.registerDeviceInstallation()
    }

    fun carregaNotificacoes() {
        // Notifications are loaded only for a logged-in user.
        if (usuarioViewModel.usuario != null) {
            igrejaViewModel.carregaNotificacoes(this)
        }
    }

    fun checaNotificacaoNova(callback: (Boolean) -> Unit) {
        // The callback fires on every emission while this activity is active and receives true if
        // at least one notification is unseen; a null list gives false. Each call adds another
        // observer.
        igrejaViewModel.notificacoes.observe(this, Observer {
            callback.invoke((it?.count { notificacao -> !notificacao.visto } ?: 0) > 0)
        })
    }

    private fun checkOpenedNotification() {
        // Runs once from onCreate and reports the opened push message when the launching intent
        // carries a messageId extra.
        if (intent.hasExtra("messageId")) {
            val messageId: String = intent.getStringExtra("messageId")
            igrejaViewModel.sendMessageOpened(messageId)
        }
    }

    protected fun applyFontBold(vg: ViewGroup) {
        // Loads the heavy font and applies it recursively: TextView subclasses such as buttons
        // take it, and nested ViewGroups are walked. Each recursion level loads the typeface from
        // assets again.
        val custom_font = Typeface.createFromAsset(applicationContext.assets, "fonts/AvenirLTStd-Heavy.otf")
        for (i in 0 until vg.childCount) {
            val v = vg.getChildAt(i)
            if (v is TextView) {
                v.setTypeface(custom_font)
            } else if (v is ViewGroup) {
                applyFontBold(v)
            }
        }
    }

    protected fun applyFont(vg: ViewGroup) {
        // Same recursive walk as applyFontBold but with the light font.
        val custom_font = Typeface.createFromAsset(applicationContext.assets, "fonts/AvenirLTStd-Light.otf")
        for (i in 0 until vg.childCount) {
            val v = vg.getChildAt(i)
            if (v is TextView) {
                v.setTypeface(custom_font)
            } else if (v is ViewGroup) {
                applyFont(v)
            }
        }
    }


    /**
     * Opens a calendar insert screen with title and location; inicio and fim must match
     * "yyyy-MM-dd HH:mm:ss", and an empty one omits its time extra. A parse error or a missing
     * calendar app is caught and only printed.
     */
    fun calendarIntent(title: String, local: String, inicio: String, fim: String) {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            info { "calendar Intent $title / inicio $inicio / fim $fim" }
            val calendarioInicio: Calendar? = if (inicio.isNotEmpty()) Calendar.getInstance().apply { time = sdf.parse(inicio) } else null
            val calendarioFim: Calendar? = if (fim.isNotEmpty()) Calendar.getInstance().apply { time = sdf.parse(fim) } else null
            Intent(Intent.ACTION_EDIT).apply {
                type = "vnd.android.cursor.item/event"
                if (calendarioInicio != null) putExtra("beginTime", calendarioInicio.timeInMillis)
                if (calendarioFim != null) putExtra("endTime", calendarioFim.timeInMillis)
                putExtra("title", title)
                putExtra("eventLocation", local)
                startActivity(this)
            }
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    fun localeTitle(itemMenu: ItemMenu): String? {
        // Locale.toString gives values like "pt_BR", so any Portuguese or Spanish variant matches
        // its prefix. A missing translation falls back to the English name, which may itself be
        // null.
        val defaultLocale: String = Locale.getDefault().toString()
        return when {
            defaultLocale.startsWith("pt", ignoreCase = true)
                    -> itemMenu.nomePortuguesBrasil ?: itemMenu.nomeIngles
            defaultLocale.startsWith("es", ignoreCase = true)
                    -> itemMenu.nomeEspanhol ?: itemMenu.nomeIngles
            else
                    -> itemMenu.nomeIngles
        }
    }

}
