/*
 * Sends a link out as a VIEW intent, so whichever installed app handles it opens it.
 */
package com.miritix.headline.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a link in whatever app on the device handles it.
 */
object UrlOpener {

    @JvmStatic
    fun openUrl(context: Context, url: String?) {
        // A null or empty link is ignored without any message.
        if (url.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Starting an activity from a context that is not an activity needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If no app handles the link, startActivity throws; the failure is only logged.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtil.logError("no app opens $url: $e")
        }
    }
}
