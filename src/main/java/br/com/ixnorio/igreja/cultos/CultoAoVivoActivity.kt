/*
 * Shows a live or most recent service, with a video player in frameYoutube and a tabbed pager
 * below it holding the chat and other pages. onCreate reads the serialized InfoCultoAoVivo from
 * the intent and sets the toolbar title from it. It then chooses a YouTube or an embedded web
 * player from the intent extras, finishing if neither is present, and only after that builds the
 * pager. The YouTube player is kept in playerYoutube so that onResume can reload the video and the
 * pager's callback can start playback. tabSelecionada and flagChat, both set during pager setup,
 * decide whether the keyboard listener hides the toolbar.
 */
package br.com.ixnorio.igreja.cultos

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants.Companion.SITE_URL
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.WebViewFragment
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.videos.TwitchFullscreenActivity
import br.com.ixnorio.igreja.videos.YoutubeFullscreenActivity

import com.google.android.material.tabs.TabLayout
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerFragment

import kotlinx.android.synthetic.main.activity_culto_ao_vivo.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

import org.jetbrains.anko.startActivity

class CultoAoVivoActivity : BaseActivity() {
    /**
     * Filled once in setAoVivo from the "aovivo" extra and read later by the share button and the
     * pager setup.
     */
    private var aoVivo: InfoCultoAoVivo? = null
    /**
     * Holds the YouTube video id passed to loadVideo, not a full URL; it stays empty on the
     * embedded path, which keeps onResume from starting YouTube there.
     */
    private var urlYoutube = ""
    private var playerYoutube: YouTubePlayer? = null
    /**
     * Becomes true only in initViewPager, when aoVivo.flagChat is true.
     */
    private var flagChat = false
    /**
     * Page index kept by onPageSelected; the keyboard check treats page 0 as the chat page.
     */
    private var tabSelecionada: Int = 0

    /**
     * Order matters: setAoVivo must fill aoVivo before getVideoExtra builds the pager, which
     * dereferences it with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_culto_ao_vivo)
        setAoVivo()
        getVideoExtra()
        eventoTeclado()
    }

    // esconde a toolbar quando abrir o teclado no chat
    private fun eventoTeclado() {
        KeyboardVisibilityEvent.setEventListener(
            this,
            object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    // Example: the keyboard opens on page 0 with chat enabled, so the toolbar is
                    // gone; when it opens on page 1 or closes anywhere, the toolbar is visible.
                    if (isOpen && tabSelecionada == 0 && flagChat) {
                        toolbar.visibility = View.GONE
                    } else {
                        toolbar.visibility = View.VISIBLE
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // playerYoutube is assigned only inside the initialization callback, so a resume before
        // that callback has run does nothing; later resumes commit a new player fragment and
        // reload urlYoutube.
        if (playerYoutube != null && urlYoutube != "")
            initYoutube(urlYoutube)
    }

    private fun setAoVivo() {
        // The cast requires the "aovivo" extra to be present and to hold an InfoCultoAoVivo.
        aoVivo = intent.getSerializableExtra("aovivo") as InfoCultoAoVivo

        // A live service uses the "titulo" extra or the default live title; anything else gets the
        // label for the last service.
        if (aoVivo?.live == true) {
            initDarkToolbar(
                toolbar,
                if (intent.hasExtra("titulo"))
                    intent.getStringExtra("titulo")
                else getString(R.string.aovivo_titulo)
            )
        } else {
            initDarkToolbar(
                toolbar,
                getString(R.string.aovivo_tag_ultima)
            )
        }

        btnCompartilhar.setOnClickListener {
            compartilharVideo(aoVivo?.id)
        }
    }

    private fun getVideoExtra() {
        // When both extras are present, idYoutube wins and embeddedUrl is ignored.
        if (intent.hasExtra("idYoutube")) {
            val idYoutube = intent.getStringExtra("idYoutube")
            this.urlYoutube = idYoutube
            initYoutube(idYoutube)

            btnFullscreen.setOnClickListener {
                startActivity<YoutubeFullscreenActivity>("video" to idYoutube)
            }
        } else if (intent.hasExtra("embeddedUrl")) {
            val urlTwitch = intent.getStringExtra("embeddedUrl")
            initVideoEmbbed(intent.getStringExtra("embeddedUrl"))

            btnFullscreen.setOnClickListener {
                // The autoplay flag is appended with "&", so the embedded URL is expected to
                // already carry a query string.
                startActivity<TwitchFullscreenActivity>("twitchUrl" to "$urlTwitch&autoplay=true")
            }
        } else {
            // Returning here skips initViewPager, so an intent without either video extra never
            // builds the pager.
            finish()
            return
        }

        initViewPager()
    }

    private fun darPLayYoutube() {
        // Does nothing while the player is still null; this is the callback the pager adapter
        // receives.
        playerYoutube?.play()
    }

    private fun initYoutube(urlVideo: String) {
        val youTubePlayerFragment = YouTubePlayerFragment.newInstance()
        // initialize reports back asynchronously through the listener, after the fragment below
        // has been committed.
        youTubePlayerFragment.initialize(
            getString(R.string.youtube_api_key),
            object : YouTubePlayer.OnInitializedListener {
                override fun onInitializationSuccess(
                    provider: YouTubePlayer.Provider,
                    youtubePlayer: YouTubePlayer,
                    wasRestored: Boolean
                ) {
                    // Only a fresh player gets the fullscreen and custom-layout flags and has its
                    // fullscreen button hidden; a restored one keeps its earlier setup, but both
                    // load urlVideo.
                    if (!wasRestored) {
                        playerYoutube = youtubePlayer
                        playerYoutube?.isFullscreen = true
                        playerYoutube?.fullscreenControlFlags = YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT
                        playerYoutube?.setShowFullscreenButton(false)
                    }
                    playerYoutube?.loadVideo(urlVideo)
                }

                override fun onInitializationFailure(
                    provider: YouTubePlayer.Provider,
                    youTubeInitializationResult: YouTubeInitializationResult
                ) {

                }
            })

        // YouTubePlayerFragment goes through the framework fragmentManager, while the embedded
        // player uses supportFragmentManager; both target frameYoutube.
        fragmentManager.beginTransaction().replace(R.id.frameYoutube, youTubePlayerFragment)
            .commit()
    }

    private fun initVideoEmbbed(urlVideo: String?) {
        val tag = loggerTag
        // The URL is logged only when INFO is loggable for this tag.
        if (Log.isLoggable(tag, Log.INFO))
            Log.i(tag, "url embbeded = $urlVideo ")
        // A null URL is loaded as an empty string. replace swaps out the player restored with a
        // recreated activity.
        supportFragmentManager.beginTransaction().replace(R.id.frameYoutube, WebViewFragment.getInstance(urlVideo ?: ""))
            .commit()
    }


    private fun initViewPager() {

        val prefs = Prefs(this)
        var canalChat = ""
        val infoIgreja = prefs.infoIgreja
        // The !! requires aoVivo.flagChat to be non-null at this point.
        if (aoVivo?.flagChat!!)
            flagChat = true
        var temUsuario = false

        val urlCompleta =
            if (SITE_URL.contains(".prml.cc"))
                "http://${infoIgreja!!.codigo}.inpeaceapp.prml.cc/embed/chat?"
            else
                "https://${infoIgreja!!.codigo}.inpeaceapp.com/embed/chat?"
        val usuario = usuarioViewModel.usuario
        // A user counts as logged in only when present with a non-zero id; then the token and user
        // are appended, e.g. "…chat?channel=x&token=…&user=7", otherwise only the channel.
        if (usuario != null && usuario.id != 0) {
            temUsuario = true
            canalChat = urlCompleta + "channel=${aoVivo!!.canalChat}&token=${prefs.token}&user=${usuario.id}"
        } else
            canalChat = urlCompleta + "channel=${aoVivo!!.canalChat}"

        val adapter = AoVivoPagerAdapter(
            this@CultoAoVivoActivity,
            infoIgreja,
            temUsuario,
            canalChat,
            aoVivo?.flagChat ?: false,
            { darPLayYoutube() },
            supportFragmentManager
        )
        pager.adapter = adapter
        // Keeps up to three pages on each side of the current one alive, so chat and other pages
        // are not rebuilt when switching tabs.
        pager.offscreenPageLimit = 3

        tab.setupWithViewPager(pager)
        applyFontBold(tab)
        initIconsTab()

        // Only the selected position is tracked; it feeds the keyboard check in eventoTeclado.
        pager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

            override fun onPageSelected(position: Int) {
                tabSelecionada = position
            }
        })
    }

    private fun initIconsTab() {
        for (i in 0 until tab.tabCount) {
            // Icons are matched by comparing tab titles to these string resources, so a renamed
            // title loses its icon; the chat tab gets none.
            if (tab.getTabAt(i)?.text == getString(R.string.aovivo_tab_doacoes)) {
                tab.getTabAt(i)?.setIcon(R.drawable.ic_doacao_aovivo)
            } else if (tab.getTabAt(i)?.text == getString(R.string.aovivo_tab_biblia)) {
                tab.getTabAt(i)?.setIcon(R.drawable.ic_biblia_aovivo)
            } else if (tab.getTabAt(i)?.text == getString(R.string.aovivo_tab_chat)) {
            }

            // Tab 0 starts tinted as selected and the others faded, matching the pager's initial
            // page.
            val color = if (i == 0) ContextCompat.getColor(this, R.color.colorPrimary)
            else ContextCompat.getColor(this, R.color.colorPrimaryAlpha)
            tab.getTabAt(i)?.icon?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        // Subclassing ViewPagerOnTabSelectedListener and calling super keeps tab clicks switching
        // the pager while the icons are retinted.
        tab.addOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(pager) {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                val primaryDark = ContextCompat.getColor(this@CultoAoVivoActivity, R.color.colorPrimary)
                tab.icon?.setColorFilter(primaryDark, PorterDuff.Mode.SRC_IN)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                super.onTabUnselected(tab)
                val primary = ContextCompat.getColor(this@CultoAoVivoActivity, R.color.colorPrimaryAlpha)
                tab?.icon?.setColorFilter(primary, PorterDuff.Mode.SRC_IN)
            }
        })
    }

    private fun compartilharVideo(idVideoYoutube: String?) {
        // Sharing needs a logged-in user with a non-zero id; anyone else gets the login dialog
        // instead.
        if (usuarioViewModel.usuario != null && usuarioViewModel.usuario!!.id != 0) {
            val i = Intent()
            i.action = Intent.ACTION_SEND
            // The link is SITE_URL, then site_lang, then "/10/compartilhamento/video/", then the
            // id (empty when null), then "/" and the user id.
            i.putExtra(
                Intent.EXTRA_TEXT,
                "$SITE_URL${getString(R.string.site_lang)}/10/compartilhamento/video/${idVideoYoutube
                    ?: ""}/${usuarioViewModel.usuario!!.id}"
            )
            i.type = "text/plain"
            startActivity(i)
        } else {
            showDialogLogin("Login", getString(R.string.video_compartilhar_login))
        }
    }
}
