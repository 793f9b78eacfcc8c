/*
 * Small static helpers, usable from Java: a connectivity check and a short toast.
 */
package com.miritix.headline.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A missing ConnectivityManager or no active network counts as offline, because null never
        // equals true.
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** A short toast of the given text. */
    @JvmStatic
    fun showToast(context: Context, message: String) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
    }
}
