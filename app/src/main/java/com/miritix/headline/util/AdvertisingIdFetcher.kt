package com.miritix.headline.util

import android.content.Context
import java.util.UUID

/**
 * The advertising id of this install: made once, then kept in its own preferences file.
 */
object AdvertisingIdFetcher {

    class Info(@JvmField val advertisingId: String)

    @JvmStatic
    fun fetch(context: Context): Info {
        val prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE)
        /**
         * The first call stores a random UUID. Later calls read the same id back until the app's
         * data is cleared.
         */
        val id = prefs.getString("id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("id", it).apply()
        }
        return Info(id)
    }
}
