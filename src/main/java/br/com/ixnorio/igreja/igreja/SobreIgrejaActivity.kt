/*
 * Shows the church profile screen from the church info cached in Prefs: history, location and
 * contact links, an image carousel, a YouTube video and social network cards. onCreate sets the
 * layout and toolbar, then initInfoIgreja hands the one IgrejaInfo to each init method. Each
 * method either fills its views and sets click handlers, or hides those views when its fields are
 * null or empty. Clicks leave the screen through intents: the fullscreen video player, a share
 * sheet, the Maps app or a browser, the dialer, and the services list.
 */
package br.com.ixnorio.igreja.igreja

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.cultos.CultosActivity
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.SlidingImageAdapter
import br.com.ixnorio.igreja.videos.YoutubeFullscreenActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.activity_sobre_igreja.*

import org.jetbrains.anko.browse
import org.jetbrains.anko.makeCall

class SobreIgrejaActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sobre_igreja)
        // The toolbar title comes from the optional "titulo" extra; without it the toolbar gets an
        // empty title.
        initDarkToolbar(toolbar, if (intent.hasExtra("titulo")) intent.getStringExtra("titulo") else "")
        initInfoIgreja()
    }

    private fun initInfoIgreja() {
        // With no cached IgrejaInfo none of the init methods run, so every section keeps its
        // layout defaults.
        Prefs(this).infoIgreja?.apply {
            initInfoHistoria(this)
            initInfoLocation(this)
            initVideo(this)
            initRedesSociais(this)
        }
    }

    private fun initVideo(igreja: IgrejaInfo) {
        // The video id is the URL's "v" parameter (watch?v=...), else its last path segment
        // (youtu.be/..., embed/...); a URL with neither hides the section as no URL does.
        igreja.urlVideoYoutube?.let { Uri.parse(it).run { getQueryParameter("v") ?: lastPathSegment } }?.let { videoId ->
            val thumbUrl = "https://img.youtube.com/vi/$videoId/hqdefault.jpg"
            videoThumb?.let {
                Glide.with(this)
                    .load(thumbUrl)
                    .apply(
                        RequestOptions().transform(
                            CenterCrop(),
                            RoundedCorners(15)
                        )
                    )
                    .into(it)
            }

            videoThumb.setOnClickListener {
                // Guarded so the message is only logged when INFO logging is enabled for
                // loggerTag.
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "click imagem $videoId")
                }
                val intent = Intent(this@SobreIgrejaActivity, YoutubeFullscreenActivity::class.java)
                intent.putExtra("video", videoId)
                startActivity(intent)
            }
            btnCompartilhar.setOnClickListener {

                // A missing user or a user id of 0 counts as logged out, and sharing then asks the
                // user to log in instead, because the shared link embeds the user id.
                if ((usuarioViewModel.usuario?.id ?: 0) != 0) {
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        // The shared link has the form SITE_URL + site_lang +
                        // /10/compartilhamento/video/<videoId>/<userId>.
                        val url = "${Constants.SITE_URL}${getString(R.string.site_lang)}/10/compartilhamento/video/${videoId}/${usuarioViewModel.usuario!!.id}"
                        putExtra(Intent.EXTRA_TEXT, getString(R.string.video_compartilhar, getString(R.string.igreja_video), url))
                        type = "text/plain"
                    }
                    startActivity(sendIntent)
                } else {
                    showDialogLogin("Login", getString(R.string.video_compartilhar_login));
                }
            }
        } ?: run {
            videoIgreja.visibility = View.GONE
        }
    }

    private fun initInfoHistoria(igreja: IgrejaInfo) {
        igreja.historia?.let {
            historia.text = igreja.historia
        } ?: run {
            historiaLabel.visibility = View.GONE
            historiaCard.visibility = View.GONE
        }

        // The services button is shown only when the callback receives a non-empty list; a null or
        // empty list hides it.
        cultosViewModel.getCultos { cultos ->
            if (cultos != null && cultos.isNotEmpty()) {
                btnCultos.visibility = View.VISIBLE
                btnCultos.setOnClickListener {
                    startActivity(Intent(this, CultosActivity::class.java))
                }
            } else {
                btnCultos.visibility = View.GONE
            }
        }
    }

    private fun initInfoLocation(igreja: IgrejaInfo) {
        // The inner let yields null when longitude is missing, so the button is hidden unless both
        // coordinates are present; e.g. latitude -23.5 with a null longitude also hides it.
        igreja.latitude?.let { latitude ->
            igreja.longitude?.let { longitude ->
                btnComoChegar.setOnClickListener {
                    val mapUrl = "http://maps.google.com/maps?q=loc:$latitude,$longitude"
                    val gmmIntentUri = Uri.parse(mapUrl)
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    mapIntent.setPackage("com.google.android.apps.maps")
                    // Restricting the intent to the Maps package makes resolveActivity return null
                    // when that app is absent, and the same URL then opens in a browser instead.
                    if (mapIntent.resolveActivity(packageManager) != null) {
                        startActivity(mapIntent)
                    } else {
                        browse(mapUrl)
                    }
                }
            }
        } ?: run {
            btnComoChegar.visibility = View.GONE
        }

        igreja.endereco?.let {
            endereco.text = igreja.endereco
        } ?: run {
            icMapa.visibility = View.GONE
            endereco.visibility = View.GONE
        }

        igreja.site?.let {
            site.text = igreja.site
            site.setOnClickListener { _ -> browse(igreja.site!!) }
        } ?: run {
            icSite.visibility = View.GONE
            site.visibility = View.GONE
        }

        igreja.telefone?.let {
            telefone.text = igreja.telefone
            telefone.setOnClickListener { _ -> makeCall(igreja.telefone!!) }
        } ?: run {
            icTelefone.visibility = View.GONE
            telefone.visibility = View.GONE
        }

        // The location card and its label disappear only when all five fields are null; any single
        // non-null field keeps the card visible.
        if (igreja.latitude == null && igreja.longitude == null && igreja.endereco == null
            && igreja.site == null && igreja.telefone == null
        ) {
            localCard.visibility = View.GONE
            localLabel.visibility = View.GONE
        }

        setImages(igreja)
    }

    private fun setImages(igreja: IgrejaInfo) {
        igreja.imagens?.let {
            // An empty image list is handled the same way as a missing one.
            if (it.isNotEmpty()) {
                viewPager.adapter = SlidingImageAdapter(this, it)
                indicator.setViewPager(viewPager)
                // The indicator radius is 3 dp converted to pixels, e.g. 6 px at density 2.0.
                val density = resources.displayMetrics.density
                indicator.radius = 3 * density
            } else {
                viewPager.visibility = View.GONE
                indicator.visibility = View.GONE
            }
        } ?: run {
            viewPager.visibility = View.GONE
            indicator.visibility = View.GONE
        }
    }

    private fun initRedesSociais(igreja: IgrejaInfo) {
        // The shared heading is hidden only when both links are null or empty; each card is then
        // shown or hidden on its own below.
        if (igreja.facebook.isNullOrEmpty() && igreja.instagram.isNullOrEmpty()) {
            redesSociaisLabel.visibility = View.GONE
        }

        igreja.instagram.let {
            if (it.isNullOrEmpty()) {
                cardInstagram.visibility = View.GONE
            } else {
                cardInstagram.setOnClickListener { _ -> browse(igreja.instagram ?: "") }
            }
        }

        igreja.facebook.let {
            if (it.isNullOrEmpty()) {
                cardFacebook.visibility = View.GONE
            } else {
                cardFacebook.setOnClickListener { _ -> browse(igreja.facebook ?: "") }
            }
        }
    }

}
