/*
 * Shows a candle animation that the user lights or puts out by tapping. The lit state is kept in
 * Prefs.velaAcesa, so it holds across visits to the screen. On open, a lit candle loops
 * vela_acesa.json, while an unlit one stays still at frame 1 with the tap hint visible. Lighting
 * plays vela_acendendo.json once, and a listener then swaps in the looping lit animation. Putting
 * the candle out stops it and shows frame 1 of the lighting animation again.
 */
package br.com.ixnorio.igreja.plano

import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

class VelaActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vela)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar,getString(R.string.vela_titulo))

        initVela()
    }

    private fun initVela() {

        val prefs = Prefs(this)

        if(prefs.velaAcesa) {
            findViewById<LottieAnimationView>(R.id.vela).setAnimation("vela_acesa.json")
            findViewById<LottieAnimationView>(R.id.vela).repeatCount = LottieDrawable.INFINITE
            findViewById<LottieAnimationView>(R.id.vela).playAnimation()

            findViewById<TextView>(R.id.velaClick).visibility = View.GONE
        } else {
            // Unlit on open: the view is held at frame 1 without playing, and the hint stays
            // visible.
            findViewById<LottieAnimationView>(R.id.vela).frame = 1
        }

        findViewById<LottieAnimationView>(R.id.vela).setOnClickListener {

            // The preference is written before the animation changes, so the new state is saved at
            // once.
            if(prefs.velaAcesa) {

                prefs.velaAcesa = false

                // Cancelling stops the infinite loop before the lighting animation is loaded back
                // in its first frame.
                findViewById<LottieAnimationView>(R.id.vela).cancelAnimation()

                findViewById<LottieAnimationView>(R.id.vela).setAnimation("vela_acendendo.json")
                findViewById<LottieAnimationView>(R.id.vela).frame = 1
                findViewById<TextView>(R.id.velaClick).visibility = View.VISIBLE

            } else {

                prefs.velaAcesa = true

                findViewById<TextView>(R.id.velaClick).visibility = View.GONE

                findViewById<LottieAnimationView>(R.id.vela).setAnimation("vela_acendendo.json")
                // A single play, so the animation actually ends and onAnimationEnd runs.
                findViewById<LottieAnimationView>(R.id.vela).repeatCount = 0
                findViewById<LottieAnimationView>(R.id.vela).addAnimatorListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The listener removes itself, because a new one is added on every
                        // lighting tap.
                        findViewById<LottieAnimationView>(R.id.vela).removeAllAnimatorListeners()
                        findViewById<LottieAnimationView>(R.id.vela).setAnimation("vela_acesa.json")
                        findViewById<LottieAnimationView>(R.id.vela).repeatCount = LottieDrawable.INFINITE
                        findViewById<LottieAnimationView>(R.id.vela).playAnimation()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                findViewById<LottieAnimationView>(R.id.vela).playAnimation()
            }
        }

    }

}
