/*
 * All four levels check the enabled flag of the current LogSettings before calling
 * android.util.Log, so assigning a new LogSettings switches them together, and logging starts off.
 */
package app.logging

import android.util.Log
import logger.LogSettings

/**
 * Writes to the Android log while logging is enabled by init.
 */
object Logger {

    /**
     * Replaced whole to turn logging on or off.
     */
    var logger = LogSettings(false)

    @JvmStatic
    @JvmOverloads
    fun debug(tag: String, msg: String, t: Throwable? = null) {
        if (logger.enabled) Log.d(tag, msg, t)
    }

    @JvmStatic
    @JvmOverloads
    fun info(tag: String, msg: String, t: Throwable? = null) {
        if (logger.enabled) Log.i(tag, msg, t)
    }

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String, msg: String, t: Throwable? = null) {
        if (logger.enabled) Log.w(tag, msg, t)
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, msg: String, t: Throwable? = null) {
        if (logger.enabled) Log.e(tag, msg, t)
    }
}
