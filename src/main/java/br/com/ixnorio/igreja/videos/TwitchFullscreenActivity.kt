/*
 * Shows a Twitch stream full screen. onCreate hides the status bar, copies the twitchUrl extra
 * into urlTwitch, and then places a WebViewFragment for that URL in the frame. The order matters
 * because urlTwitch stays empty until getVideoExtra runs.
 */
package br.com.ixnorio.igreja.videos

import android.os.Bundle
import android.util.Log
import android.view.WindowManager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.WebViewFragment

class TwitchFullscreenActivity : BaseActivity() {

    private var urlTwitch: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twitch_fullscreen)
        RemoverBaraStatus()
        getVideoExtra()
        initVideoTwitch(urlTwitch)
    }

    private  fun RemoverBaraStatus(){
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private  fun getVideoExtra(){
        urlTwitch = intent.getStringExtra("twitchUrl")
    }

    private fun initVideoTwitch(urlVideo: String){

        // The URL is logged only when INFO logging is enabled for this tag.
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "url tiwtch = $urlVideo ")
        }
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.frame_twitch_fullscreen, WebViewFragment.getInstance(urlVideo))
                .commit()
    }
}
