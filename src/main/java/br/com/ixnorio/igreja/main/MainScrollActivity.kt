/*
 * Builds the app's main screen: on creation it reads boolean resources that pick a layout variant,
 * then loads church info and the menu through view models and fills a three-column menu grid plus
 * an optional pager of services or events. The info callback must call initTipoMenu before the
 * menu request, because that step can lower linhasNoRecycler, which initScroll later reads. The
 * loading dialog stays open across both requests; MenuFilterRunnable dismisses it on the UI
 * thread. When the menu includes radio, the activity binds to StreamingService, keeps the binder
 * and player, and matches the play and pause buttons to the player on each resume.
 */
package br.com.ixnorio.igreja.main

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.conta.ConfiguracoesActivity
import br.com.ixnorio.igreja.conta.ContaActivity
import br.com.ixnorio.igreja.conta.LoginActivity
import br.com.ixnorio.igreja.cultos.Culto
import br.com.ixnorio.igreja.cultos.CultosMainPagerAdapter
import br.com.ixnorio.igreja.eventos.EventoActivity
import br.com.ixnorio.igreja.eventos.EventosMainPagerAdapter
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.streaming.StreamingService
import br.com.ixnorio.igreja.streaming.StreamingService.VideoServiceBinder
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_EVENTOS
import br.com.ixnorio.igreja.utils.Constants.Companion.MODULO_CARTERINHA_MEMBRO
import br.com.ixnorio.igreja.utils.Constants.Companion.PLANO_LIGHT
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.SmoothGridLayoutManager

import com.google.android.exoplayer2.SimpleExoPlayer

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_main_scroll.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

@Suppress("DEPRECATION")
class MainScrollActivity : BaseActivity() {

    /**
     * True while the scroll arrow points up. It is set only by rotateSeta, so the arrow and this
     * flag never disagree.
     */
    private var setaCima = false
    /**
     * Number of grid rows visible at once. initScroll compares rows times the three columns
     * against the item count; 2 is used for the blurred, radio and light-plan layouts.
     */
    var linhasNoRecycler = 3

    var mostrarItensBlurred = false
    var mostrarEventos = false
    var mostrarRadio = false
    var mostrarCultos = false
    var mostrarLogin = true

    //Classes para utilizar o plugin Exoplayer 2
    private var serviceBinder: VideoServiceBinder? = null
    /**
     * Kept so onDestroy can unbind. It stays null until initRadio runs, so non-radio screens skip
     * the unbind.
     */
    private var serviceConnection: ServiceConnection? = null
    private lateinit var notificationManager: NotificationManager
    /**
     * Filled when the service connects and refreshed in checkStatusRadio; null means no bound
     * player, and the play button is then shown.
     */
    private var exoPlayer: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_scroll)

        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //Verifica se sera app de radio ou Igreja
        mostrarItensBlurred = resources.getBoolean(R.bool.main_itens_blurred)
        mostrarEventos = resources.getBoolean(R.bool.main_eventos)
        mostrarRadio = resources.getBoolean(R.bool.main_radio)
        mostrarCultos = resources.getBoolean(R.bool.main_cultos)

        mostrarLogin = resources.getBoolean(R.bool.show_login_config)

        // Those layouts give the grid a 220dp height in initTipoMenu, which fits two rows, not
        // three.
        if (mostrarItensBlurred || mostrarRadio) linhasNoRecycler = 2
        if (!mostrarLogin) {
            // INVISIBLE rather than GONE, so the header keeps its layout space.
            btnConta.visibility = View.INVISIBLE
            btnConfig.visibility = View.INVISIBLE
        }

        // Each call only starts an asynchronous request; the screen is filled later from their
        // callbacks.
        initInfoIgreja()
        initModuloCarteirinha()
        registerDeviceInstallation()

        checaNotificacaoNova {
            icNovaNotificacao.visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    /**
     * The branches are checked in priority order, radio, then blurred, then events, then the light
     * plan, and at most one of them runs. The mostrarCultos check after them is separate and can
     * add a second buscaCultos call, for example after the blurred branch. The events and services
     * paths all write into the same pagerCultos and tituloCultos views.
     */
    internal fun initTipoMenu(info: IgrejaInfo) {
        //se for app de radio
        if (mostrarRadio) {
            menuRadio.visibility = View.VISIBLE
            val layoutParams = recyclerMenu.layoutParams
            layoutParams.height = dip(220)
            recyclerMenu.layoutParams = layoutParams
            btnScrollDown.setPadding(dip(5), dip(5), dip(5), dip(5))
            logo.setPadding(dip(80), 0, dip(80), 0)
        }
        else if (mostrarItensBlurred) {
            menuDoacao.visibility = View.VISIBLE
            tituloCultos.visibility = View.VISIBLE
            pagerCultos.visibility = View.VISIBLE
            val layoutParams = recyclerMenu.layoutParams
            layoutParams.height = dip(220)
            recyclerMenu.layoutParams = layoutParams
            btnScrollDown.setPadding(dip(5), dip(5), dip(5), dip(5))
            logo.setPadding(dip(80), 0, dip(80), 0)
            buscaCultos()
        } else if (mostrarEventos) {
            tituloCultos.visibility = View.VISIBLE
            pagerCultos.visibility = View.VISIBLE
            btnScrollDown.setPadding(dip(5), dip(5), dip(5), dip(5))
            logo.setPadding(dip(80), 0, dip(80), 0)
            buscaEventos()
        } else if (info.codigoPlano == PLANO_LIGHT) {
            // Set here, before initItensMenu runs from the later menu callback, so initScroll
            // counts two rows for this plan.
            linhasNoRecycler = 2
            tituloCultos.visibility = View.VISIBLE
            tituloCultos.text = getString(R.string.cultos_main_light)
            pagerCultos.visibility = View.VISIBLE
            val layoutParams = recyclerMenu.layoutParams
            layoutParams.height = dip(220)
            recyclerMenu.layoutParams = layoutParams
            btnScrollDown.setPadding(dip(5), dip(5), dip(5), dip(5))
            buscaCultos(true)
        }
        if(mostrarCultos) {
            tituloCultos.visibility = View.VISIBLE
            pagerCultos.visibility = View.VISIBLE
            buscaCultos()
        }
    }

    /**
     * Called from MenuFilterRunnable with the already filtered list. The account button opens
     * ContaActivity with an "eventos" flag telling whether the menu contains the events item, or
     * LoginActivity when no user is loaded.
     */
    internal fun initItensMenu(itens: List<ItemMenu>) {
        recyclerMenu.layoutManager = SmoothGridLayoutManager(this, 3)
        recyclerMenu.adapter = MenuAdapter(this, itens) { menuItemClicked(it) }
        initScroll(itens.size)

        btnConta.setOnClickListener {
            if(usuarioViewModel.usuario != null) {
                val eventos = itens.any { it.codigo == MENU_EVENTOS }
                startActivity<ContaActivity>("eventos" to eventos)
            } else {
                startActivity<LoginActivity>()
            }
        }

        btnConfig.setOnClickListener {
            startActivity<ConfiguracoesActivity>()
        }
    }

    /**
     * Shows a dialog that cannot be cancelled until the info and menu requests finish. A null info
     * response dismisses it and offers a retry, which calls this method again and opens a new
     * dialog.
     */
    internal fun initInfoIgreja() {
        val dialogIgreja = indeterminateProgressDialog(R.string.main_buscando_info) {
            setCancelable(false)
        }

        igrejaViewModel.getIgrejaInfo {
            if (it == null) {
                dialogIgreja.dismiss()
                showDialogConexaoInit()
            } else {
                initTipoMenu(it)

                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "initInfoIngreja")
                }

                // The menu callback may not run on the main thread, so filtering and view updates
                // are posted through runOnUiThread.
                igrejaViewModel.getMenu { itensMenu ->
                    runOnUiThread(MenuFilterRunnable(this@MainScrollActivity, dialogIgreja, it, itensMenu))
                }
            }
        }
    }

    /**
     * Only ever sets the member-card flag to true when a module with that code is present; a
     * missing module leaves a value stored earlier unchanged.
     */
    private fun initModuloCarteirinha() {
        igrejaViewModel.getModulos { if (it != null) {
            for (modulo in it) {
                if (modulo.codigo == MODULO_CARTERINHA_MEMBRO) {
                    Prefs(this).carteirinhaMembro = true
                }
            }
        }}
    }

    internal fun showDialogConexaoInit() {
        // Skips showing the alert while the activity is finishing, since the dialog would have no
        // window left to attach to.
        if(!isFinishing) {
            alert(R.string.main_conexao_info) {
                positiveButton(R.string.main_info_btn_tentar) { initInfoIgreja() }
                negativeButton(R.string.main_info_btn_cancelar) { finish() }
            }.show()
        }
    }

    /**
     * The arrow only matters when items overflow the visible rows. Example: with 3 rows, 9 items
     * fit and the arrow is hidden, while 10 items make it active.
     */
    private fun initScroll(quantItens: Int) {
        if (quantItens <= linhasNoRecycler * 3) {
            btnScrollDown.visibility = View.INVISIBLE
        } else {
            recyclerMenu.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Direction 1 checks downward scrolling; when nothing remains below, the arrow
                    // turns to point back up.
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!setaCima) rotateSeta(true)
                    } else {
                        if (setaCima) rotateSeta(false)
                    }
                }
            })

            // Pointing up scrolls to the first item, otherwise to the last item.
            btnScrollDown.setOnClickListener {
                if (setaCima) {
                    recyclerMenu.smoothScrollToPosition(0)
                    rotateSeta(true)
                } else {
                    recyclerMenu.smoothScrollToPosition((quantItens - 1))
                    rotateSeta(false)
                }
            }
        }
    }

    //Scrowl Setinhas Quando Houver mais menus
    private fun rotateSeta(cima: Boolean) {
        btnScrollDown.animate()
            .rotation(if (cima) 180f else 0f)
            .start()
        setaCima = cima
    }

    /**
     * The light flag switches both the request (getCultos instead of getAoVivo) and the item
     * layout. A null or empty result hides the title and pager instead of leaving an empty pager.
     */
    private fun buscaCultos(light: Boolean = false) {
        progressCultos.visibility = View.VISIBLE
        if (!light) {
            cultosViewModel.getAoVivo {
                progressCultos.visibility = View.GONE
                val cultos = it?.cultos ?: emptyList()
                val cultosSeparados = separaCultosDiasSemana(cultos)
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "cultos ${it?.cultos?.size} / separados ${cultosSeparados.size}")
                }

                if (cultosSeparados.isNotEmpty()) {
                    pagerCultos.adapter =
                        CultosMainPagerAdapter(this, R.layout.item_culto_main, cultosSeparados)
                } else {
                    tituloCultos.visibility = View.GONE
                    pagerCultos.visibility = View.GONE
                }
            }
        } else {
            cultosViewModel.getCultos {
                progressCultos.visibility = View.GONE
                val cultosSeparados = separaCultosDiasSemana(it ?: emptyList())

                if (cultosSeparados.isNotEmpty()) {
                    pagerCultos.adapter =
                        CultosMainPagerAdapter(
                            this,
                            R.layout.item_culto_main_light,
                            cultosSeparados
                        )
                } else {
                    tituloCultos.visibility = View.GONE
                    pagerCultos.visibility = View.GONE
                }
            }

        }
    }

    private fun buscaEventos() {
        progressCultos.visibility = View.VISIBLE
        // The progress indicator is shared with the services pager, which shows the events in this
        // layout.
        eventoViewModel.getEventos(this) {
            progressCultos.visibility = View.GONE
            if (it != null && it.isNotEmpty()) {
                pagerCultos.adapter =
                    EventosMainPagerAdapter(this, it) {
                        // The chosen event id reaches EventoActivity through Prefs, not through
                        // the intent.
                        Prefs(this).onCLickID = it.id
                        startActivity<EventoActivity>()
                    }
            } else {
                tituloCultos.visibility = View.GONE
                pagerCultos.visibility = View.GONE
            }
        }
    }

    /**
     * Maps a weekday to its offset from today. Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so
     * hoje - 1 is 0 to 6. Example: on a Wednesday hoje is 4; diaSemana 3 gives 0, and diaSemana 2
     * gives -1, which wraps to 6. Values 0 to 6 always give 0 to 6, the index range of the week
     * lists in separaCultosDiasSemana.
     */
    fun posicaoDoDiaSemana(diaSemana: Int): Int {
        val hoje = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        val posicao = diaSemana - (hoje - 1)
        return if (posicao < 0) posicao + 7 else posicao
    }

    /**
     * Puts services without recurrence first, in input order. After them come the recurring
     * services, one copy per recurrence, grouped by days from today. A service that recurs on two
     * weekdays therefore appears twice, each copy with its own recorrenciaShow.
     */
    private fun separaCultosDiasSemana(cultos: List<Culto>): List<Culto> {
        val semana = listOf(
            mutableListOf<Culto>(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf()
        )

        val cultosSemDiaSemana = mutableListOf<Culto>()

        for (culto in cultos) {
            if (culto.flagRecorrente &&
                !culto.recorrencias.isNullOrEmpty()
            ) {
                for (recorrencia in culto.recorrencias) {
                    // A copy is made so that setting recorrenciaShow for one day does not change
                    // the other entries of the same service.
                    val copy = culto.copy()
                    copy.recorrenciaShow = recorrencia
                    semana[posicaoDoDiaSemana(recorrencia.diaSemana)].add(copy)
                }
            } else {
                cultosSemDiaSemana.add(culto)
            }
        }
        //Adicionando somente a lista por dias que n tem recorrencia
        val list = mutableListOf<Culto>()
        list.addAll(cultosSemDiaSemana)
        //Ordenando por dias da semana, começando no dia cumente
        for (i in 0 until 7) {
            list.addAll(semana[i])
        }
        return list
    }

    private fun checkUsuario() {
        usuarioViewModel.usuario?.let {
            usuarioViewModel.getUser { usuario, _ -> }
        }
    }

    override fun onResume() {
        super.onResume()
        // The video view is resumed here and paused in onDestroy.
        video.onResume()
        checkUsuario()
        sendPrimePush()
        carregaNotificacoes()
        // The service can change playback while the activity is in the background, so the buttons
        // are matched to the player on every resume.
        checkStatusRadio()
    }

    override fun onDestroy() {
        video.onPause()
        // A non-null binder means the service is connected; it is told to stop before unbinding.
        if (serviceBinder != null) {
            val stopIntent = Intent(this, StreamingService::class.java)
            stopIntent.putExtra(StreamingService.ACTION_KEY, StreamingService.STOP_ACTION)
            startService(stopIntent)
        }
        serviceConnection?.let { unbindService(it) }

        super.onDestroy()
    }

    /**
     * Called by MenuFilterRunnable only in the radio layout. The buttons are wired once the
     * connection succeeds, so they do nothing before the service binds.
     */
    internal fun initRadio(url: String) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "initRadio")
        }

        val serviceConnection = object : ServiceConnection {

            override fun onServiceConnected(s: ComponentName?, service: IBinder?) {
                initBtnsRadio(url)

                // The binder and player are kept only when the service returns a
                // VideoServiceBinder; otherwise both stay null.
                if (service is VideoServiceBinder) {
                    serviceBinder = service
                    serviceBinder?.setTypeStreaming(StreamingService.TYPE_RADIO_MAIN)
                    exoPlayer = serviceBinder?.exoPlayerInstance
                }
            }

            override fun onServiceDisconnected(s: ComponentName?) {}
        }

        val intent = Intent(this, StreamingService::class.java)
        intent.putExtra(StreamingService.VIDEO_URL, url)
        //BIND_AUTO_CREATE => Criara um servico se ele ja nao estiver rolando
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        // Stored in the field only after the bind call, so onDestroy unbinds this same connection.
        this.serviceConnection = serviceConnection
    }

    private fun initBtnsRadio(url: String) {
        btnPlayRadio.setOnClickListener {
            val startIntent = Intent(this, StreamingService::class.java)
            // PLAY_ACTION is what the play button sends and PAUSE_ACTION what pause sends. The
            // service reads these codes.
            startIntent.putExtra(StreamingService.ACTION_KEY, StreamingService.PLAY_ACTION)
            startIntent.putExtra(StreamingService.VIDEO_URL, url)
            startService(startIntent)
            // The buttons swap visibility right away, without waiting for the service to confirm.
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
     * With no bound service both calls are skipped on null, exoPlayer becomes null and the play
     * button is shown.
     */
    private fun checkStatusRadio() {
        exoPlayer = serviceBinder?.exoPlayerInstance
        serviceBinder?.setTypeStreaming(StreamingService.TYPE_RADIO_MAIN)
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "check status radio $exoPlayer")
        }
        try {
            // playWhenReady is true while playback is wanted, even if the stream is still
            // buffering.
            if (exoPlayer != null && exoPlayer!!.playWhenReady) {
                btnPauseRadio.visibility = View.VISIBLE
                btnPlayRadio.visibility = View.INVISIBLE
            } else {
                btnPauseRadio.visibility = View.INVISIBLE
                btnPlayRadio.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "error check status radio")
            }
            e.printStackTrace()
        }
    }
}
