/*
 * Drives the app from a freshly reset stub server through its launcher activity to the home
 * screen, then records what that screen shows. start() resets the server with freshApp, follows
 * startToHome, waits for the menu rows, prints each item's localized title and saves a PNG of the
 * window. startToHome resolves the launcher from the package manager and builds it. It then idles
 * the main looper until that activity starts another screen, builds MainScrollActivity from that
 * intent and waits for its menu adapter. Other tests import both companion helpers.
 */
package br.com.ixnorio.igreja

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.ixnorio.igreja.main.MainScrollActivity
import br.com.ixnorio.igreja.main.MenuAdapter
import kotlinx.android.synthetic.main.activity_main_scroll.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: the stub server, then the launcher activity of the real manifest, followed
 * to the home screen; prints the menu and writes target/start/home.png.
 * Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = freshApp()
        println("Stub server: ${server.baseUrl}")
        val home = startToHome()
        val menu = home.recyclerMenu.adapter as MenuAdapter
        // The adapter is set before any row is laid out; waiting for children makes the printed
        // list and the screenshot show real rows.
        waitFor { home.recyclerMenu.childCount > 0 }
        println("Home screen menu:")
        menu.itens.forEach { println("  - " + home.localeTitle(it)) }
        screenshot(home, File("target/start/home.png"))
        println("Screenshot: target/start/home.png")
    }

    companion object {
        /** Launches the manifest's launcher activity and follows it to the home screen. */
        fun startToHome(extras: Intent.() -> Unit = {}): MainScrollActivity {
            val context = ApplicationProvider.getApplicationContext<android.app.Application>()
            // The extras block lets a caller put data on the launch intent before the launcher
            // reads it; the !! fails the test at once if the manifest declares no launcher
            // activity.
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.apply(extras)
            val splash = Robolectric.buildActivity(
                Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
            var next: Intent? = null
            // nextStartedActivity also removes the intent from the shadow's queue; the looper is
            // idled until an intent appears.
            waitFor { next = shadowOf(splash).nextStartedActivity; next != null }
            val home = Robolectric.buildActivity(MainScrollActivity::class.java, next).setup().get()
            waitFor { home.recyclerMenu.adapter != null }
            return home
        }

        fun screenshot(activity: Activity, file: File) {
            val view = activity.window.decorView
            // An unmeasured view reports 0 for a side, and createBitmap rejects zero sizes, so
            // each side is at least one pixel.
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Creates target/start on the first run so the stream can open.
            file.parentFile.mkdirs()
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
