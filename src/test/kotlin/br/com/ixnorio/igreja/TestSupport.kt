package br.com.ixnorio.igreja

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.ixnorio.igreja.conta.Usuario
import br.com.ixnorio.igreja.database.IgrejaDatabase
import br.com.ixnorio.igreja.utils.Prefs
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.firebase.iid.FirebaseInstanceId
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/**
 * One stub server for the whole test run: the app reads its base URLs once, so the server keeps
 * its port and each test starts from the seeded state through [freshServer].
 */
object TestServer {
    val server: StubServer by lazy {
        StubServer().also {
            it.start()
            StubServer.pointAppAt(it.baseUrl)
        }
    }

    fun freshServer(): StubServer = server.also { it.reset() }
}

/**
 * The app's process as Android starts it: Robolectric creates the application but not the
 * manifest's content providers (FirebaseInitProvider initialises Firebase there), so they are
 * created here; and a new process has no singletons of an earlier test's application (the
 * AndroidViewModel factory, the Room database). Returns the stub server, back at its seeded state.
 */
@Suppress("UNCHECKED_CAST")
fun freshApp(): StubServer {
    // Android's VM, as Retrofit reads it to deliver callbacks on the main thread as on a device.
    System.setProperty("java.vm.name", "Dalvik")
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    IgrejaDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    val providers = context.packageManager
        .getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers ?: emptyArray()
    for (provider in providers) {
        Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
    }
    return TestServer.freshServer()
}

/**
 * Runs the main looper, with its clock, until [condition] holds: Retrofit delivers its callbacks
 * there from OkHttp's threads, so a test waits for them this way.
 */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/**
 * The row at [pos] of [recycler], scrolled to and laid out, read when it stands: a screen may
 * replace its list's adapter when a later load answers (some load in onCreate and onResume).
 */
fun holderAt(recycler: RecyclerView, pos: Int): RecyclerView.ViewHolder {
    waitFor { recycler.scrollToPosition(pos); recycler.findViewHolderForAdapterPosition(pos) != null }
    return recycler.findViewHolderForAdapterPosition(pos)!!
}

/** The screen that [from] started last, waited for: some start it from a server's answer. */
fun startedBy(from: Activity): Intent {
    waitFor { shadowOf(from).peekNextStartedActivity() != null }
    return shadowOf(from).nextStartedActivity
}

/** Logs user [id] of the stub server in as the login screen leaves it (its token and the user stored); returns the token. */
fun logIn(server: StubServer, id: Int): String {
    val prefs = Prefs(ApplicationProvider.getApplicationContext())
    prefs.token = server.issueTokens(id).first
    prefs.usuario = Gson().fromJson(server.publicUser(server.find("usuarios", id)!!), Usuario::class.java)
    return prefs.token
}

/** Ana (id 900, author of the seeded public prayer 1), a member added to the server's users, logged in; returns her token. */
fun logInAna(server: StubServer): String {
    server.collection("usuarios").add(JsonParser.parseString(
        """{"id":900,"nome":"Ana","sobrenome":"Silva","email":"ana@igreja.test","tipo":"MEMBRO","flagAtivo":true,"senha":"x"}"""))
    return logIn(server, 900)
}

/**
 * Puts [token] in Firebase's token store, where FirebaseInstanceId keeps it once the device is
 * registered: under Robolectric no registration happens, so the app would have no push token.
 */
fun firebaseToken(token: String) {
    val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    FirebaseInstanceId.getInstance()
    val store = FirebaseInstanceId::class.java.declaredFields
        .first { java.lang.reflect.Modifier.isStatic(it.modifiers) && it.type.name == "com.google.firebase.iid.zzaz" }
        .apply { isAccessible = true }.get(null)
    val prefs = store.javaClass.declaredFields.first { it.type == SharedPreferences::class.java }
        .apply { isAccessible = true }.get(store) as SharedPreferences
    val versao = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    prefs.edit().putString("|T|" + context.getString(R.string.gcm_defaultSenderId) + "|*",
        """{"token":"$token","appVersion":"$versao","timestamp":${System.currentTimeMillis()}}""").commit()
}
