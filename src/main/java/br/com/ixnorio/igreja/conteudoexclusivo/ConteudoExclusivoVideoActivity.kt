/*
 * Shows one exclusive-content item, passed in the intent, either as a recorded video or as a live
 * stream with a chat tab. onCreate reads the item first, because every later step reads
 * `conteudo`, then sets the toolbar, the layout, the keyboard listener and the player.
 * `flagLiveChat` picks the toolbar title, which container is visible, whether the description
 * dialog and chat tab are built, and whether the toolbar hides while the keyboard is open. The
 * player and the chat are both WebViewFragments, and each URL is built from the church code, the
 * session token and the user id.
 */
package br.com.ixnorio.igreja.conteudoexclusivo

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.WebViewFragment
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.videos.TwitchFullscreenActivity

import com.google.android.material.tabs.TabLayoutMediator

import kotlinx.android.synthetic.main.activity_conteudo_exclusivo_video.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

import org.jetbrains.anko.startActivity

import java.net.URLEncoder

class ConteudoExclusivoVideoActivity : BaseActivity() {

    /**
     * Assigned only in getExtras, and only when the "conteudoExclusivo" extra is present, so the
     * activity must be started with that extra before any step reads it.
     */
    lateinit var conteudo: ConteudoExclusivo
    /**
     * Replaced on each click of the description button, so the close buttons dismiss the dialog
     * built by that same click.
     */
    lateinit var dialogMensagem: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conteudo_exclusivo_video)
        // Must run first: the toolbar, layout, keyboard and player steps all read `conteudo`.
        getExtras()
        initTolbar()
        initInfoConteudo()
        eventoTeclado()
        initVideo()
    }

    private fun initTolbar() {
        if (conteudo.flagLiveChat)
            initDarkToolbar(toolbar, getString(R.string.conteudo_exclusivo_aovivo))
        else
            initDarkToolbar(toolbar, getString(R.string.evento_ingressos_conteudos))
    }

    private fun getExtras() {
        if (intent.hasExtra("conteudoExclusivo"))
            conteudo = intent.getSerializableExtra("conteudoExclusivo") as ConteudoExclusivo
    }

    private fun initInfoConteudo() {
        if (!conteudo.flagLiveChat)
            configLayoutVideo()
        else
            configLayoutLive()
    }

    private fun configLayoutVideo() {
        btnDescricaoLive.visibility = View.GONE
        container_video.visibility = View.VISIBLE
        container_live.visibility = View.GONE

        //setar cor de fundo com transparencia
        container_video_conteudo_exclusivo.background.alpha = 39
        label_evento_conteudo.text = conteudo.titulo
        // tipoConteudo is nullable, so the label is set to null and shows no text when it is
        // missing.
        label_video_conteudo.text = conteudo.tipoConteudo?.descricao
        label_video_conteudo_descricao.text = conteudo.descricao
    }

    private fun configLayoutLive() {
        btnDescricaoLive.visibility = View.VISIBLE
        container_video.visibility = View.GONE
        container_live.visibility = View.VISIBLE
        initDialogDescricao()
        initTablayout()
    }

    private fun initDialogDescricao() {
        btnDescricaoLive.setOnClickListener {

            // A new builder and view are made on every click, so each dialog shows the item's
            // current fields.
            val alertDialog = AlertDialog.Builder(this)
            val dialogView = layoutInflater.inflate(R.layout.dialog_conteudo_exclusivo_descricao_live, null)

            alertDialog.setView(dialogView)
            val tituloDialog = dialogView.findViewById<TextView>(R.id.titulo_dialog_live)
            val descricaoDialog = dialogView.findViewById<TextView>(R.id.descricao_dialog_live)
            val liveDialog = dialogView.findViewById<TextView>(br.com.ixnorio.guara.R.id.label_video_conteudo)
            val btnFecharDialog = dialogView.findViewById<Button>(R.id.btnFecharDialog)
            val closeDialogChat = dialogView.findViewById<ImageView>(R.id.close_dialog_chat)
            val containerDialog = dialogView.findViewById<LinearLayout>(R.id.container_dialog_conteudo_exclusivo)

            tituloDialog.text = conteudo.titulo ?: ""
            descricaoDialog.text = conteudo.descricao ?: ""
            liveDialog.text = conteudo.tipoConteudo?.descricao ?: ""

            // An alpha of 39 out of 255 leaves the background at about 15% opacity, as in the
            // video layout.
            containerDialog.background.alpha = 39

            // These lambdas read `dialogMensagem` only when clicked, after it has been assigned
            // below and before the dialog is shown.
            btnFecharDialog.setOnClickListener { dialogMensagem.dismiss() }
            closeDialogChat.setOnClickListener { dialogMensagem.dismiss() }

            dialogMensagem = alertDialog.create()
            dialogMensagem.setCancelable(true)
            dialogMensagem.show()
        }
    }

    private fun initChat(): String {

        val adrs: String

        adrs = if (Constants.SITE_URL.contains(".dev.example")) {
            "http://${infoIgreja!!.codigo}.churchapp.dev.example/embed/chat?"
        } else {
            "https://${infoIgreja!!.codigo}.churchapp.example/embed/chat?"
        }


        // `usuario!!` throws if no user is loaded, whereas the player URLs use `?.` and write the
        // text "null" instead.
        return "$adrs" +
                "channel=${conteudo.salaChat}" +
                "&token=${Prefs(this).token}" +
                "&user=${usuarioViewModel.usuario!!.id}"
    }

    private fun initTablayout() {
        // The chat page is built before the adapter exists and then becomes its only page.
        val fragmentChat = WebViewFragment.getInstance(initChat())

        pager_conteudo_exclusivo.adapter = ConteudoExclusivoPageAdapter(
            supportFragmentManager,
            lifecycle
        )
        // Keeps one page beyond the visible one alive, so the chat WebView is not recreated when
        // pages change.
        pager_conteudo_exclusivo.offscreenPageLimit = 1

        (pager_conteudo_exclusivo.adapter as ConteudoExclusivoPageAdapter).addFragment(fragmentChat)

        // Only position 0 gets a title, which matches the single chat fragment added above.
        TabLayoutMediator(tab_conteudo_exclusivo, pager_conteudo_exclusivo, TabLayoutMediator.TabConfigurationStrategy{
                tab, position ->
            when(position) {
                0 -> {
                    tab.text = resources.getString(R.string.conteudo_exclusivo_chat)
                }
            }
        }).attach()
    }

    private fun eventoTeclado() {
        KeyboardVisibilityEvent.setEventListener(
            this,
            object: KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    // The toolbar hides only for live content while the keyboard is open, which
                    // leaves room for the chat input; every other case shows it.
                    if (isOpen && conteudo.flagLiveChat)
                        toolbar.visibility = View.GONE
                    else
                        toolbar.visibility = View.VISIBLE
                }
            })
    }

    private fun initVideo() {
        // Any other value, or null, adds no player and leaves the fullscreen button without a
        // click listener.
        when(conteudo.plataformaVideo) {
            "YOUTUBE" -> initVideoUrl("youtube")
            "VIMEO" -> initVideoUrl("vimeo")
            "EMBEDDED" -> initEndebbUrl("embedded")
        }
    }

    private fun initVideoUrl(tipo: String) {

        val adrs: String

        adrs = if (Constants.SITE_URL.contains(".dev.example")) {
            "http://${infoIgreja!!.codigo}.churchapp.dev.example/embed/player?"
        } else {
            "https://${infoIgreja!!.codigo}.churchapp.example/embed/player?"
        }


        // For YouTube code "x1", this yields
        // ...embed/player?service=youtube&code=x1&token=...&user=..., with the code written as it
        // is.
        val url = "$adrs" +
                "service=$tipo" +
                "&code=${conteudo.codigoExterno}" +
                "&token=${Prefs(this).token}" +
                "&user=${usuarioViewModel.usuario?.id}"

        initUrl(url)
    }

    private fun initEndebbUrl(tipo: String) {

        val adrs: String

        adrs = if (Constants.SITE_URL.contains(".dev.example")) {
            "http://${infoIgreja!!.codigo}.churchapp.dev.example/embed/player?"
        } else {
            "https://${infoIgreja!!.codigo}.churchapp.example/embed/player?"
        }

        // The HTML is encoded as UTF-8 form data, so spaces become '+'. A null codigoHtml is sent
        // as an empty value.
        val url = "${adrs}" +
                "service=$tipo" +
                "&html=${URLEncoder.encode(conteudo.codigoHtml.orEmpty(), "UTF-8")}" +
                "&token=${Prefs(this).token}" +
                "&user=${usuarioViewModel.usuario?.id}"

        initUrl(url)
    }

    private fun initUrl(url: String?) {
        // The WebView fragment replaces whatever frameVideo holds, such as the one the fragment
        // manager restores when the screen is recreated, so only one player is shown.
        supportFragmentManager.beginTransaction().replace(R.id.frameVideo, WebViewFragment.getInstance(url ?: "")).commit()

        // Fullscreen receives the same player URL under the "twitchUrl" key, whichever platform
        // built it.
        btnFullscreen.setOnClickListener {
            startActivity<TwitchFullscreenActivity>(
                "twitchUrl" to url)
        }
    }

}
