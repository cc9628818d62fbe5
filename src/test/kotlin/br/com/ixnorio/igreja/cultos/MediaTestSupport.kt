package br.com.ixnorio.igreja.cultos

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import br.com.ixnorio.igreja.StartApp.Companion.startToHome
import br.com.ixnorio.igreja.main.MenuAdapter
import br.com.ixnorio.igreja.startedBy
import br.com.ixnorio.igreja.streaming.StreamingService
import kotlinx.android.synthetic.main.activity_main_scroll.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Opens the home screen and taps the menu item [codigo]: the screen it starts, set up. */
fun <T : Activity> abrirMenu(codigo: String, tela: Class<T>): T {
    val home = startToHome()
    val menu = home.recyclerMenu.adapter as MenuAdapter
    menu.onClickListener(menu.itens.first { it.codigo == codigo })
    return Robolectric.buildActivity(tela, startedBy(home)).setup().get()
}

/** The text a share chooser offers. */
fun Intent.textoCompartilhado(): String? =
    (getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: this).getStringExtra(Intent.EXTRA_TEXT)

/**
 * StreamingService as Android runs it for the screens: created, bound to whoever binds it, and
 * handed the commands the screens start it with through [entregar].
 */
class Streaming {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    val controller: ServiceController<StreamingService> = Robolectric.buildService(StreamingService::class.java).create()
    val service: StreamingService get() = controller.get()
    private val binder = service.onBind(Intent(app, StreamingService::class.java)) as StreamingService.VideoServiceBinder

    /** The service's player. */
    val player get() = binder.exoPlayerInstance!!

    init {
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, StreamingService::class.java), binder)
    }

    /** Delivers the commands started since the last call; returns the last one. */
    fun entregar(): Intent? {
        var ultimo: Intent? = null
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return ultimo
            controller.withIntent(intent).startCommand(0, 1)
            ultimo = intent
        }
    }
}
