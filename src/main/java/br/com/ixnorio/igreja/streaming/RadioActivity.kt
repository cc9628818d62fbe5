/*
 * Drives one radio stream by sending PLAY and PAUSE intents to StreamingService. The screen binds
 * to the same service only to read whether its player is playing. The title and URL are kept in
 * companion fields, so a later launch without extras reuses the last ones. The buttons switch at
 * once on click, and checkStatusRadio resets them from the player's real state when the connection
 * arrives and on each resume.
 */
package br.com.ixnorio.igreja.streaming

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.streaming.StreamingService.VideoServiceBinder
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar

import kotlinx.android.synthetic.main.activity_radio.*

import org.jetbrains.anko.info

/**
 * Plays the radio stream of the "url" extra through StreamingService, which keeps playing with a
 * notification that opens this screen again.
 */
class RadioActivity : BaseActivity() {

    /**
     * Null until connected; while null, checkStatusRadio shows the play button.
     */
    private var serviceBinder: VideoServiceBinder? = null

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(s: ComponentName?, service: IBinder?) {
            if (service is VideoServiceBinder) {
                serviceBinder = service
                // The first check against the real player happens once connected.
                checkStatusRadio()
            }
        }

        override fun onServiceDisconnected(s: ComponentName?) {
            serviceBinder = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radio)

        // The notification opens this screen without extras, so the last radio opened is kept.
        if (intent.hasExtra("titulo")) tituloAtual = intent.getStringExtra("titulo") ?: ""
        // A present but null extra becomes "", replacing the kept value.
        if (intent.hasExtra("url")) urlAtual = intent.getStringExtra("url") ?: ""

        initDarkToolbar(toolbar, tituloAtual)
        tituloRadio.text = tituloAtual

        // The buttons work before the binding completes, because they only send intents.
        initBtnsRadio()

        //BIND_AUTO_CREATE => Criara um servico se ele ja nao estiver rolando
        val bindIntent = Intent(this, StreamingService::class.java)
        bindIntent.putExtra(StreamingService.TYPE_KEY, StreamingService.TYPE_RADIO)
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun initBtnsRadio() {
        btnPlayRadio.setOnClickListener {
            val startIntent = Intent(this, StreamingService::class.java)
            startIntent.putExtra(StreamingService.ACTION_KEY, StreamingService.PLAY_ACTION)
            // Sends "" if no "url" extra has arrived since the process started.
            startIntent.putExtra(StreamingService.VIDEO_URL, urlAtual)
            startService(startIntent)
            // Switched without waiting for the service to confirm.
            btnPlayRadio.visibility = View.INVISIBLE
            btnPauseRadio.visibility = View.VISIBLE
        }

        btnPauseRadio.setOnClickListener {
            val stopIntent = Intent(this, StreamingService::class.java)
            stopIntent.putExtra(StreamingService.ACTION_KEY, StreamingService.PAUSE_ACTION)
            startService(stopIntent)
            btnPauseRadio.visibility = View.INVISIBLE
            btnPlayRadio.visibility = View.VISIBLE
        }
    }

    /**
     * Shows pause while the service's player plays; the notification then opens this screen.
     */
    private fun checkStatusRadio() {
        // Sets the radio type on every check, since PodcastActivity sets TYPE_PODCAST on the same
        // service.
        serviceBinder?.setTypeStreaming(StreamingService.TYPE_RADIO)
        val exoPlayer = serviceBinder?.exoPlayerInstance
        info { "check status radio $exoPlayer" }
        // playWhenReady is also true while the player buffers, so pause shows then too.
        if (exoPlayer != null && exoPlayer.playWhenReady) {
            btnPauseRadio.visibility = View.VISIBLE
            btnPlayRadio.visibility = View.INVISIBLE
        } else {
            btnPauseRadio.visibility = View.INVISIBLE
            btnPlayRadio.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Before the first connection, this shows play; onServiceConnected corrects it.
        checkStatusRadio()
    }

    override fun onDestroy() {
        // A playing radio goes on in the service, with its notification.
        unbindService(serviceConnection)
        super.onDestroy()
    }

    companion object {
        /**
         * Shared by every RadioActivity instance while the process lives; they reset to "" when
         * the process is recreated.
         */
        private var tituloAtual = ""
        private var urlAtual = ""
    }
}
