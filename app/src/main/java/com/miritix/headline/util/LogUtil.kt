/*
 * Writes error-level log lines tagged with the app's package name, but only while DEBUG_MODE is
 * true; both methods use Log.e.
 */
package com.miritix.headline.util

import android.util.Log
import com.miritix.headline.application.App

object LogUtil {

    /**
     * Fixed at false, so neither logging method writes anything.
     */
    private val DEBUG_MODE: Boolean by lazy {
        false
    }

    fun logError(msg: String) {
        if (isDebugEnabled()) {
            Log.e(App.instance.packageName, msg)
        }
    }

    /**
     * JvmStatic lets Java code call LogUtil.logMessage directly, without going through INSTANCE.
     */
    @JvmStatic
    fun logMessage(msg: String) {
        if (isDebugEnabled()) {
            Log.e(App.instance.packageName, msg)
        }
    }

    private fun isDebugEnabled(): Boolean {
        return DEBUG_MODE
    }

}
