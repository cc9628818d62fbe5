/*
 * Shows the splash screen, starts a token refresh, a church info load and a payment method update,
 * and then leaves for the next screen. If the animation flag resource is set, the logo animation's
 * end triggers the exit; otherwise a background thread waits one second. runStartIntent picks the
 * destination from the launch intent's extras, stores the parsed id in Prefs and finishes the
 * splash.
 */
package br.com.ixnorio.igreja.splash

import android.animation.Animator
import android.os.Bundle
import android.view.View
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.eventos.EventoActivity
import br.com.ixnorio.igreja.main.MainScrollActivity
import br.com.ixnorio.igreja.noticias.NoticiaActivity
import br.com.ixnorio.igreja.oracoes.OracaoActivity
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import kotlinx.android.synthetic.main.activity_splash.*
import org.jetbrains.anko.info
import org.jetbrains.anko.intentFor

class SplashActivity : BaseActivity() {
    private var terminouTempoMinimo = false
    private var terminouAnimacaoLogo = false
    /**
     * Starts true and is not changed here, so the end of the logo animation alone is enough to
     * leave.
     */
    private var terminouAnimacaoJalrevio = true

    /**
     * Read from resources on first use; when false, the powered-by text and image are hidden.
     */
    val visibilidadePoweredBy by lazy { resources.getBoolean(R.bool.mostrarPoweredBy) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        usuarioViewModel.refreshToken()
        igrejaViewModel.getIgrejaInfo {

        }
        igrejaViewModel.atualizaMetodosPagamento()

        if (!visibilidadePoweredBy) {
            textView.visibility = View.GONE
            imageView.visibility = View.GONE
        }

        // The static logo is hidden so that only the animated one plays.
        if (resources.getBoolean(R.bool.animacao_splash)) {
            logo.visibility = View.GONE
            logoAnimacao.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) {}

                override fun onAnimationEnd(p0: Animator?) {
                    info("terminou animacao logo")
                    terminouAnimacaoLogo = true
                    if (terminouAnimacaoJalrevio)
                        runStartIntent()
                }

                override fun onAnimationCancel(p0: Animator?) {}

                override fun onAnimationStart(p0: Animator?) {}
            })

            logoAnimacao.playAnimation()
        } else {
            terminouAnimacaoLogo = true

            // Without the animation, keep the splash visible for a fixed second
            object : Thread() {
                override fun run() {
                    Thread.sleep(1000)
                    runStartIntent()
                }
            }.start()
        }
    }


    private fun runStartIntent() {
        val prefs = Prefs(this)

        // Opens the screen of the item sent in the extras; any failure falls back to the main screen
        val intent = try {
            // Extras are checked in this order, so with both id_event and id_noticia present the
            // event screen wins; for example id_noticia "42" stores 42 and opens NoticiaActivity,
            // while "abc" makes parseInt throw.
            if (intent.hasExtra("id_event")) {
                val id = intent.getStringExtra("id_event")
                prefs.onCLickID = Integer.parseInt(id)
                intentFor<EventoActivity>()
            } else if (intent.hasExtra("id_noticia")) {
                val id = intent.getStringExtra("id_noticia")
                prefs.onCLickID = Integer.parseInt(id)
                intentFor<NoticiaActivity>()
            } else if (intent.hasExtra("id_oracao")) {
                val id = intent.getStringExtra("id_oracao")
                prefs.onCLickID = Integer.parseInt(id)
                intentFor<OracaoActivity>()
            }else{
                intentFor<MainScrollActivity>()
            }
        } catch (err: Exception) {
            intentFor<MainScrollActivity>()
        }


        // Finishing keeps the splash out of the back stack.
        startActivity(intent)
        finish()
    }
}
