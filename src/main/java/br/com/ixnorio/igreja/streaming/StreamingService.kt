/*
 * Runs an ExoPlayer instance inside an Android Service so a stream keeps playing while an ongoing
 * notification holds the service in the foreground. A client either binds, passing a URL and type
 * in the intent so the media is prepared paused, or sends start commands keyed by ACTION_KEY to
 * play, pause, stop or switch URL. loadMedia picks a media source from the URL's inferred content
 * type and prepares the shared player, creating a new one if a stop has released it. The player
 * listener reloads the current URL after errors and clears the retry counter once playback reaches
 * the ready state. The type string, set by the intent or through the binder, chooses which
 * activity the notification opens.
 */
package br.com.ixnorio.igreja.streaming

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.NotificationManager.IMPORTANCE_LOW
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.IBinder

import androidx.core.app.NotificationCompat

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.main.MainScrollActivity
import br.com.ixnorio.igreja.podcast.PodcastActivity

import com.google.android.exoplayer2.C.CONTENT_TYPE_DASH
import com.google.android.exoplayer2.C.CONTENT_TYPE_HLS
import com.google.android.exoplayer2.C.CONTENT_TYPE_SS
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.util.Util.inferContentType

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class StreamingService: Service(), AnkoLogger {
    /**
     * Used as the startForeground id by both PLAY_ACTION and NEW_URL_ACTION, so each start
     * replaces the same notification instead of adding a second one.
     */
    private val COD_NOTIFICACAO_MUSICA = 44767
    private var notificationManager: NotificationManager? = null
    private val CHANNEL_ID_NOTIFICATIONS_RADIO = "Guara.channel_notification_radio"
    private var exoPlayer: SimpleExoPlayer? = null
    /**
     * Last URL handed to loadMedia; PLAY_ACTION compares against it to choose between resuming and
     * reloading, and error retries reload it.
     */
    private var url: String = ""
    /**
     * Count of consecutive player errors; it only goes back to 0 when onPlayerStateChanged reports
     * STATE_READY.
     */
    private var numTry: Int = 0
    /**
     * Expected to hold one of the TYPE_ constants; any other value, including the initial empty
     * one, makes the notification open MainScrollActivity.
     */
    private var type: String = ""

    /**
     * Binding only prepares the media, because loadMedia is called with playWhenReady false;
     * playback starts later through a PLAY or NEW_URL command or through the exposed player. A new
     * binder object is returned on each bind.
     */
    override fun onBind(intent: Intent?): IBinder {
        info { "onBind Service" }
        if (intent != null) {
            if (intent.hasExtra(VIDEO_URL)) {
                url = intent.getStringExtra(VIDEO_URL)
                loadMedia(intent.getStringExtra(VIDEO_URL))
            }
            if (intent.hasExtra(TYPE_KEY)) {
                type = intent.getStringExtra(TYPE_KEY)
            }
        }
        return VideoServiceBinder()
    }

    override fun onCreate() {
        super.onCreate()
        info { "onCreate Service" }
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, DefaultTrackSelector())
        exoPlayer?.addListener(listener)
    }

    override fun onDestroy() {
        exoPlayer?.release()
        exoPlayer = null
        super.onDestroy()
    }

    private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false
        }
        var cause: Throwable? = e.sourceException
        info { "cause $cause" }
        while (cause != null) {
            if (cause is BehindLiveWindowException) {
                return true
            }
            cause = cause.cause
        }
        return false
    }

    /**
     * An intent without ACTION_KEY reads -1, which matches no branch, so nothing changes apart
     * from the super result being returned.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if(intent != null){
            when(intent.getIntExtra(ACTION_KEY, -1)){
                PLAY_ACTION -> {
                    // Goes into the foreground with the notification before touching the player.
                    startForeground(COD_NOTIFICACAO_MUSICA, criarNotificacaoMusica())
                    val streamingURL = if(intent.hasExtra(VIDEO_URL)) intent.getStringExtra(VIDEO_URL) else ""
                    // verifica se a radio alterou
                    if(streamingURL != url){
                        url = streamingURL
                        exoPlayer?.playWhenReady = false
                        loadMedia(url, true)
                    } else{
                        exoPlayer?.playWhenReady = true
                    }
                }
                // stopForeground(true) removes the notification but keeps the player and its
                // source, so a later PLAY with the same URL resumes where it paused.
                PAUSE_ACTION -> {
                    stopForeground(true)
                    exoPlayer?.playWhenReady = false
                }
                // Releases the player and ends the service; loadMedia checks for a null player, so
                // a later load builds a fresh instance with the same listener.
                STOP_ACTION -> {
                    info { "StreamingService action stop ${exoPlayer?.playWhenReady}" }
                    stopForeground(true)
                    exoPlayer?.playWhenReady = false
                    exoPlayer?.release()
                    exoPlayer = null
                    info { "action stop $exoPlayer" }
                    stopSelf()
                }
                // Unlike PLAY_ACTION, this reloads even when the URL is unchanged, and it can
                // start at a given offset.
                NEW_URL_ACTION -> {
                    startForeground(COD_NOTIFICACAO_MUSICA, criarNotificacaoMusica())
                    val streamingURL = intent.getStringExtra(VIDEO_URL)
                    // Offset in milliseconds, passed to loadMedia; 0 means the source's default
                    // start position.
                    var position = 0
                    if(intent.hasExtra(POSITION_START_KEY)){
                        position = intent.getIntExtra(POSITION_START_KEY, 0)
                    }
                    url = streamingURL
                    exoPlayer?.playWhenReady = false
                    loadMedia(url, true, position)
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Initialised when the service object is constructed, so it already exists when onCreate and
     * loadMedia register it on a player.
     */
    val listener: Player.EventListener = object : Player.EventListener {
        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            info { "onPlaybackParameterChanged" }
        }

        override fun onSeekProcessed() {
            info { "onSeekProcessed" }
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            info { "onTracksChanged" }
        }

        override fun onPlayerError(error: ExoPlaybackException?) {
            info { "onPlayerError ${error?.type} " }
            error?.printStackTrace()
            // retries loading the current url, at most 11 times in a row before it plays again
            error?.let {
                // The check runs before the increment, so with numTry at 0..10 a reload happens;
                // once 11 errors arrive without a ready state in between, numTry is 11 and later
                // errors are only logged.
                if(numTry <= 10){
                    numTry += 1
                    loadMedia(url, true)
                }
            }
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            info { "onLoadingChanged $isLoading" }
        }

        override fun onPositionDiscontinuity(reason: Int) {
            info { "onPositionDiscontinuity $reason" }
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            info { "onRepeatModeChanged $repeatMode" }
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            info { "onShuffleModeEnabledChanged" }
        }

        override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
            info { "onTimelineChanged / $reason /  $manifest" }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            info { "onPlayerStateChanged $playWhenReady // $playbackState" }
            // Reaching READY counts as a successful load, so the next error gets the full retry
            // allowance again.
            if (playbackState == Player.STATE_READY) numTry = 0
        }
    }

    /**
     * Called on every notification build; creating a channel with an existing id again leaves its
     * importance as it was and only updates the name and description. Below Android O no channel
     * is needed and nothing happens.
     */
    private fun createChannelRadio() {
        info { "CreateChannelRadio" }

        if (SDK_INT >= Build.VERSION_CODES.O) {
            info { "CreateChannelRadio > O" }
            val nome = getString(R.string.radio_notificacao_canal_titulo)
            val descricao = getString(R.string.radio_notificacao_canal_descricao)
            val channel = NotificationChannel(CHANNEL_ID_NOTIFICATIONS_RADIO, nome, IMPORTANCE_LOW)
            channel.description = descricao
            channel.enableVibration(false)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    private fun criarNotificacaoMusica(): Notification {
        // TYPE_RADIO_MAIN and the else branch both open MainScrollActivity.
        val intent = when(type){
            TYPE_RADIO -> Intent(this, RadioActivity::class.java)
            TYPE_PODCAST -> Intent(this, PodcastActivity::class.java)
            TYPE_RADIO_MAIN -> Intent(this, MainScrollActivity::class.java)
            else -> Intent(this, MainScrollActivity::class.java)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every build reuses the same PendingIntent
        // and only its contents are replaced.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        createChannelRadio()

        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID_NOTIFICATIONS_RADIO)

        notificationBuilder.setContentTitle(getString(R.string.app_name))
                .setAutoCancel(false)
                .setOngoing(true)
                .setVibrate(longArrayOf(0))
                .setStyle(NotificationCompat.BigTextStyle())
                .setSmallIcon(R.drawable.ic_notificacao)
                .setContentIntent(pendingIntent)

        return notificationBuilder.build()
    }

    /**
     * An empty URL makes this a no-op, leaving the player and its current source untouched.
     */
    private fun loadMedia(url: String, playWhenReady: Boolean = false, positionToStart: Int = 0) {
        if(url.isNotEmpty()){
            info { "loadMedia $exoPlayer" }
            if(exoPlayer == null) {
                exoPlayer = ExoPlayerFactory.newSimpleInstance(this, DefaultTrackSelector())
                exoPlayer?.addListener(listener)
            }

            val uri = Uri.parse(url)


            info { "url $url"}
            info { "media type ${inferContentType(Uri.parse(url))}" }

            val mediaDataSourceFactory = DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, "Guara Streaming"))
            // inferContentType goes by the URI's file extension, for example .mpd for DASH, .m3u8
            // for HLS and .ism for SmoothStreaming; anything else, such as a plain audio file or a
            // raw stream, goes through the extractor source.
            val mediaSource = when (inferContentType(Uri.parse(url))) {
                CONTENT_TYPE_DASH -> DashMediaSource.Factory( DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        mediaDataSourceFactory).createMediaSource(uri)
                CONTENT_TYPE_SS -> SsMediaSource.Factory( DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        mediaDataSourceFactory).createMediaSource(uri)
                // Chunkless preparation lets HLS prepare from the playlist alone, without first
                // downloading a media segment.
                CONTENT_TYPE_HLS -> HlsMediaSource.Factory(mediaDataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(uri)
                else -> ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri)
            }
            exoPlayer?.playWhenReady = playWhenReady
            // The seek is set before prepare. Passing resetPosition as positionToStart == 0 keeps
            // it for non-zero offsets: 30000 prepares at 30 s, while 0 resets to the default
            // position, which for a live stream is the live edge. resetState true drops the
            // previous source and timeline.
            exoPlayer?.seekTo(positionToStart.toLong())
            exoPlayer?.prepare(mediaSource, positionToStart == 0, true)
        }
    }

    /**
     * Gives bound clients direct access to the current player and a way to change the
     * notification's target activity without sending an intent.
     */
    inner class VideoServiceBinder : Binder() {
        /**
         * Read on every access, so it is null after STOP_ACTION until the next loadMedia creates a
         * new player.
         */
        val exoPlayerInstance: SimpleExoPlayer?
            get() {
                info { "getExoplayerInstance $exoPlayer" }
                return exoPlayer
            }

        fun setTypeStreaming(typeStreaming: String){
            type = typeStreaming
        }
    }

    /**
     * Action codes are read with getIntExtra under ACTION_KEY. Media and type strings are read
     * with getStringExtra under VIDEO_URL and TYPE_KEY, and the start offset is read under
     * POSITION_START_KEY.
     */
    companion object {
        const val VIDEO_URL = "VideoUrl"
        const val ACTION_KEY = "Action"
        const val PLAY_ACTION = 0
        const val PAUSE_ACTION = 1
        const val STOP_ACTION = 3
        const val NEW_URL_ACTION = 4
        const val TYPE_KEY = "Type"
        const val TYPE_PODCAST = "Podcast"
        const val POSITION_START_KEY = "Position"
        const val TYPE_RADIO = "RadioActivity"
        const val TYPE_RADIO_MAIN = "RadioMainActivity"
    }
}
