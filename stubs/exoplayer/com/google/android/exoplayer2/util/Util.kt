// Stand-in for ExoPlayer 2's old API (com.google.android.exoplayer2.util.Util), which the served
// ExoPlayer versions no longer have in this form. inferContentType does the real inference from
// the path: .mpd is DASH, .m3u8 is HLS, .ism/.isml (optionally /manifest, /manifest(...)) is
// SmoothStreaming, anything else OTHER.
package com.google.android.exoplayer2.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.google.android.exoplayer2.C
import java.util.Locale

object Util {
    /** The device's API level. */
    @JvmStatic
    val SDK_INT: Int
        get() = Build.VERSION.SDK_INT

    private val ISM_PATH = Regex(""".*\.isml?(/manifest(\(.+\))?)?""")

    /** "<app>/<version name> (Linux;Android <release>) ExoPlayerLib", the HTTP user agent. */
    @JvmStatic
    fun getUserAgent(context: Context, applicationName: String): String {
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "?"
        } catch (e: PackageManager.NameNotFoundException) {
            "?"
        }
        return "$applicationName/$versionName (Linux;Android ${Build.VERSION.RELEASE}) ExoPlayerLib"
    }

    /** The content type (C.TYPE_*) of [uri], from its path. */
    @JvmStatic
    fun inferContentType(uri: Uri): Int {
        val path = uri.path ?: return C.TYPE_OTHER
        return inferContentType(path)
    }

    /** The content type (C.TYPE_*) of a file name or path, from its extension. */
    @JvmStatic
    fun inferContentType(fileName: String): Int {
        val name = fileName.toLowerCase(Locale.ROOT)
        return when {
            name.endsWith(".mpd") -> C.TYPE_DASH
            name.endsWith(".m3u8") -> C.TYPE_HLS
            ISM_PATH.matches(name) -> C.TYPE_SS
            else -> C.TYPE_OTHER
        }
    }
}
