// Stand-in for Anko's logging (org.jetbrains.anko.AnkoLogger, info), which no registry here
// serves. Written from the app's call sites: a tag per class and INFO logging through android.util.Log.
package org.jetbrains.anko

import android.util.Log

/** Implemented by classes that log; the tag is the class's simple name, at most 23 characters. */
interface AnkoLogger {
    val loggerTag: String
        get() = loggerTagFor(javaClass)
}

@PublishedApi
internal fun loggerTagFor(clazz: Class<*>): String {
    val name = clazz.simpleName.ifEmpty { clazz.name.substringAfterLast('.') }
    return name.take(23)
}

/** Logs [message] at INFO when the tag is loggable at that level. */
fun AnkoLogger.info(message: Any?, thr: Throwable? = null) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.INFO)) {
        if (thr != null) Log.i(tag, message?.toString() ?: "null", thr)
        else Log.i(tag, message?.toString() ?: "null")
    }
}

/** Builds the message only when the tag is loggable at INFO. */
inline fun AnkoLogger.info(message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.INFO)) {
        Log.i(tag, message()?.toString() ?: "null")
    }
}
