// Stand-in for Anko's async helpers (org.jetbrains.anko: doAsync, uiThread, runOnUiThread),
// which no registry here serves. Written from the app's call sites: tasks run on a thread pool,
// and uiThread posts back to the main looper only while the receiver is still alive (weakly held).
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Where doAsync tasks run. Test hook: a test may replace [executor] (e.g. with one that runs
 * tasks at once on the calling thread) to make background work deterministic.
 */
object AnkoAsync {
    @Volatile
    var executor: ExecutorService = Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors()) { r ->
        Thread(r, "doAsync").apply { isDaemon = true }
    }

    internal val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
}

/** What a doAsync block runs in: a weak hold on the object that started it. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** Runs [task] in the background; a thrown error goes to [exceptionHandler] and the Future. */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return AnkoAsync.executor.submit(Callable<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) exceptionHandler(t)
            else Log.e("doAsync", "doAsync task failed", t)
            throw t
        }
    })
}

/** Runs [f] on the main thread with the receiver, unless it has been collected meanwhile. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        AnkoAsync.mainHandler.post { weakRef.get()?.let(f) }
    }
    return true
}

/** Runs [f] on the main thread: at once when already there, else posted to the main looper. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f()
    else AnkoAsync.mainHandler.post { f() }
}
