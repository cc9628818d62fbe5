/*
 * Settings screen that builds its state from Prefs, then wires the toolbar, the development
 * section, notification switches, links, the share button and the version label. Prefs must be
 * assigned before initPrefs and the share check, because both read it. Each notification switch
 * saves its preference at once, then asks igrejaViewModel to subscribe or unsubscribe a push topic
 * and records the result in a separate flag.
 */
package br.com.ixnorio.igreja.conta

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.BuildConfig
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import com.google.firebase.iid.FirebaseInstanceId
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.browse
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity

/**
 * Tela de configurações da app
 */
class ConfiguracoesActivity: BaseActivity(), AnkoLogger {

    /**
     * Set only in onCreate; reading it before that throws.
     */
    lateinit var prefs: Prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configuracoes)

        prefs = Prefs(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.conta_configuracoes))

        initDadosDesenvolvimento()

        initPrefs()

        findViewById<TextView>(R.id.btnSobreJalrevio).setOnClickListener {
            startActivity<SobreActivity>()
        }
        findViewById<TextView>(R.id.btnPrivacidade).setOnClickListener {
            browse(getString(R.string.conta_configuracoes_url_termos_privacidade))
        }
        findViewById<TextView>(R.id.btnServicos).setOnClickListener {
            browse(getString(R.string.conta_configuracoes_url_termos_servico))
        }

        // When infoIgreja is null, urlAppleStore is null too, so the button is hidden. It stays
        // visible only when both store URLs are non-empty; with an Apple URL but no Google Play
        // URL it is hidden by the else branch.
        if (prefs.infoIgreja?.urlAppleStore.isNullOrEmpty()) {
            findViewById<TextView>(R.id.btnShare).visibility = View.GONE
        } else if (!prefs.infoIgreja?.urlGooglePlay.isNullOrEmpty()) {
            findViewById<TextView>(R.id.btnShare).setOnClickListener {
                // The URLs are read at click time, so the message reflects Prefs as they are then.
                share(getString(R.string.compartilhar_app,
                        getString(R.string.app_name),
                        prefs.infoIgreja?.urlGooglePlay,
                        prefs.infoIgreja?.urlAppleStore))
            }
        } else {
            findViewById<TextView>(R.id.btnShare).visibility = View.GONE
        }

        // The version text comes from the build, not from Prefs.
        findViewById<TextView>(R.id.versao).text =
                getString(R.string.conta_configuracoes_versao, BuildConfig.VERSION_NAME)
    }

    fun initDadosDesenvolvimento() {
        // The section is hidden when this resource flag is false.
        if (!resources.getBoolean(R.bool.mostrar_dados_desenvolvimento)) {
            findViewById<LinearLayout>(R.id.dadosDesenvolvimento).visibility = View.GONE
        }
    }

    fun initPrefs() {
        // Initial states are set before the listeners are attached, so restoring them does not
        // trigger a subscribe or unsubscribe call.
        findViewById<SwitchCompat>(R.id.switchAoVivo).isChecked = prefs.notificacaoAoVivo
        findViewById<SwitchCompat>(R.id.switchEventos).isChecked = prefs.notificacaoEventos
        findViewById<SwitchCompat>(R.id.switchNoticias).isChecked = prefs.notificacaoNoticias

        // The "Ao Vivo" switch maps to the "cultos" topic and primePushTopicoVideos. With no
        // token, the preference is still saved but the topic and flag stay unchanged. The flag
        // changes only when the callback runs.
        findViewById<SwitchCompat>(R.id.switchAoVivo).setOnCheckedChangeListener { _, value ->
            prefs.notificacaoAoVivo = value
            FirebaseInstanceId.getInstance().token?.let {
                if (value) {
                    igrejaViewModel.subscribeTopicPush(it, "cultos") {
                        prefs.primePushTopicoVideos = true
                    }
                } else {
                    igrejaViewModel.unsubscribeTopicPush(it, "cultos") {
                        prefs.primePushTopicoVideos = false
                    }
                }
            }
        }

        // Same pattern, using the "eventos" topic and primePushTopicoEventos.
        findViewById<SwitchCompat>(R.id.switchEventos).setOnCheckedChangeListener { _, value ->
            prefs.notificacaoEventos = value
            FirebaseInstanceId.getInstance().token?.let {
                if (value) {
                    igrejaViewModel.subscribeTopicPush(it, "eventos") {
                        prefs.primePushTopicoEventos = true
                    }
                } else {
                    igrejaViewModel.unsubscribeTopicPush(it, "eventos") {
                        prefs.primePushTopicoEventos = false
                    }
                }
            }
        }

        // Same pattern, using the "noticias" topic and primePushTopicoNoticias.
        findViewById<SwitchCompat>(R.id.switchNoticias).setOnCheckedChangeListener { _, value ->
            prefs.notificacaoNoticias = value
            FirebaseInstanceId.getInstance().token?.let {
                if (value) {
                    igrejaViewModel.subscribeTopicPush(it, "noticias") {
                        prefs.primePushTopicoNoticias = true
                    }
                } else {
                    igrejaViewModel.unsubscribeTopicPush(it, "noticias") {
                        prefs.primePushTopicoNoticias = false
                    }
                }
            }
        }
    }
}
