/*
 * Lists podcast episodes, filters them from the search box, and shares, plays or pauses them.
 * Playing and pausing send intents to StreamingService. The screen binds to the same service only
 * to read its player, for the progress bar. serviceBinder stays null until the asynchronous
 * connection arrives, so before that, positions read as 0 and progress updates do nothing. While
 * an episode plays, atualizaProgresso reposts itself on the main looper each second and moves the
 * bar of the row handed over by the adapter. play starts each episode from its ultimaPosicao.
 */
package br.com.ixnorio.igreja.podcast

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.streaming.StreamingService
import br.com.ixnorio.igreja.streaming.StreamingService.VideoServiceBinder
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar

import kotlinx.android.synthetic.main.activity_podcast.*

import org.jetbrains.anko.share

/**
 * Episodes of the church's podcast, or of the Anchor feed of the "anchor" extra, played through
 * StreamingService. Playback stops when the screen closes.
 */
class PodcastActivity : BaseActivity() {

    /**
     * Null until a non-empty list arrives, so every use goes through ?.
     */
    private var adapter: PodcastAdapter? = null
    /**
     * Set when the connection arrives and cleared on disconnect; nothing here waits for it.
     */
    private var serviceBinder: VideoServiceBinder? = null
    /** The bar of the episode playing, moved by atualizaProgresso. */
    private var progressTocando: ProgressBar? = null
    /**
     * Bound to the main looper, so the runnable can touch views.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(s: ComponentName?, service: IBinder?) {
            // Other binder types are ignored, leaving serviceBinder null.
            if (service is VideoServiceBinder) {
                serviceBinder = service
                // Repeats the podcast type sent in the bind intent, now on the live binder.
                serviceBinder?.setTypeStreaming(StreamingService.TYPE_PODCAST)
            }
        }

        override fun onServiceDisconnected(s: ComponentName?) {
            serviceBinder = null
        }
    }

    // Every second while playing: the episode's length and position in milliseconds.
    private val atualizaProgresso = object : Runnable {
        override fun run() {
            val player = serviceBinder?.exoPlayerInstance
            if (player != null && player.playWhenReady) {
                // The length is not positive until the media's duration is known; until then the
                // bar's max stays as it was.
                if (player.duration > 0) {
                    progressTocando?.max = player.duration.toInt()
                    adapter?.atualizaDuracaoTotalAtual(player.duration.toInt())
                }
                progressTocando?.progress = player.currentPosition.toInt()
            }
            // Reposts whether or not anything plays; only removeCallbacks in play, pause and
            // onDestroy stop the loop.
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_podcast)
        initDarkToolbar(toolbar, intent.getStringExtra("titulo"))

        val bindIntent = Intent(this, StreamingService::class.java)
        bindIntent.putExtra(StreamingService.TYPE_KEY, StreamingService.TYPE_PODCAST)
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected runs later, not during
        // this call.
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE)

        // The list loads at the same time as the binding, not after it.
        getPodcasts()
    }

    private fun getPodcasts() {
        progress.visibility = View.VISIBLE
        // The "anchor" extra, possibly null, chooses the feed.
        podcastViewModel.getPodcasts(intent.getStringExtra("anchor")) { podcasts ->
            if (isFinishing) {
                // Stops if the screen is closing, before any view is touched.
                return@getPodcasts
            }
            progress.visibility = View.GONE
            // A failed load and an empty feed both show the message.
            if (podcasts.isEmpty()) {
                msgFail.visibility = View.VISIBLE
            } else {
                msgFail.visibility = View.GONE
                initPodcasts(podcasts)
            }
        }
    }

    private fun initPodcasts(podcasts: List<Podcast>) {
        // Callbacks in order: share (title, a line break, then the url or nothing), play with that
        // row's progress bar, and pause.
        adapter = PodcastAdapter(this, podcasts, { podcast ->
            share("${podcast.title}\n${podcast.url ?: ""}", podcast.title)
        }, { podcast, progressBar ->
            play(podcast, progressBar)
        }, {
            pause()
        })
        recyclerPodcasts.layoutManager = LinearLayoutManager(this)
        recyclerPodcasts.adapter = adapter

        // Filters on every keystroke as well as on submit; a null query filters with "".
        busca.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                adapter?.filtrar(query ?: "")
                return true
            }

            override fun onQueryTextChange(query: String?): Boolean {
                adapter?.filtrar(query ?: "")
                return true
            }
        })
    }

    private fun play(podcast: Podcast, progressBar: ProgressBar) {
        // The episode playing before keeps where it stopped.
        if (adapter?.podcastPlaying != -1) {
            // Saves the player's current position on the previous episode, or 0 when the service
            // is not connected yet.
            adapter?.limparUltimoTocando(serviceBinder?.exoPlayerInstance?.currentPosition?.toInt() ?: 0)
        }
        // From now on, atualizaProgresso moves this row's bar instead of the previous one.
        progressTocando = progressBar

        // Starts from where the episode was paused.
        val startIntent = Intent(this, StreamingService::class.java)
        startIntent.putExtra(StreamingService.ACTION_KEY, StreamingService.NEW_URL_ACTION)
        // An episode without url sends "".
        startIntent.putExtra(StreamingService.VIDEO_URL, podcast.url ?: "")
        startIntent.putExtra(StreamingService.POSITION_START_KEY, podcast.ultimaPosicao)
        // startService delivers the intent to the running service bound above, or starts it if
        // needed.
        startService(startIntent)

        // Removing before posting keeps a single update loop; the post runs the first update at
        // once.
        handler.removeCallbacks(atualizaProgresso)
        handler.post(atualizaProgresso)
    }

    private fun pause() {
        // Updates stop first, so the bar stays at the last position shown.
        handler.removeCallbacks(atualizaProgresso)
        val stopIntent = Intent(this, StreamingService::class.java)
        stopIntent.putExtra(StreamingService.ACTION_KEY, StreamingService.PAUSE_ACTION)
        startService(stopIntent)
    }

    override fun onDestroy() {
        handler.removeCallbacks(atualizaProgresso)
        // STOP is sent only if the connection was made.
        if (serviceBinder != null) {
            val stopIntent = Intent(this, StreamingService::class.java)
            stopIntent.putExtra(StreamingService.ACTION_KEY, StreamingService.STOP_ACTION)
            startService(stopIntent)
        }
        // Unbinding comes after the stop intent has been sent.
        unbindService(serviceConnection)
        super.onDestroy()
    }
}
