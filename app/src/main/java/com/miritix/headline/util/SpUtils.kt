package com.miritix.headline.util

import android.content.Context
import android.content.SharedPreferences
import com.miritix.headline.base.AppContextHolder

/**
 * The app's SharedPreferences, in the same file as SharedPrefsCache. Setters write at once;
 * clearAttr collects removals until commit.
 */
class SpUtils private constructor(private val context: Context) {

    val sharedPreferences: SharedPreferences? =
        context.getSharedPreferences(DeviceInfoUtil.getPackageName(context), Context.MODE_PRIVATE)

    /**
     * This editor is made once per instance and kept. commit() writes its removals synchronously
     * on the calling thread.
     */
    private val pending = sharedPreferences?.edit()

    fun getString(key: String): String? = sharedPreferences?.getString(key, null)

    fun putString(key: String, value: String) = put(key, value)

    /** -1 when the key is absent. */
    fun getInt(key: String): Int = sharedPreferences?.getInt(key, -1) ?: -1

    fun putInt(key: String, value: Int) = put(key, value)

    fun getBoolean(key: String, default: Boolean): Boolean? = sharedPreferences?.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun put(key: String, value: Any?) {
        // Each call gets a fresh editor. apply() updates memory at once and writes to disk in the
        // background.
        val editor = sharedPreferences?.edit() ?: return
        // Types not listed here are stored through toString() and read back as String.
        when (value) {
            // A null value removes the key.
            null -> editor.remove(key)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /** The stored value as the caller's type, or [default] when absent. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T? = null): T? = sharedPreferences?.all?.get(key) as T? ?: default

    /** A news title shown as read in the lists. */
    fun setNewsRead(newsId: String, read: Boolean) = put("sp_news_read_$newsId", read)

    /**
     * An absent key reads as false. The result is null only when sharedPreferences is null.
     */
    fun isNewsRead(newsId: String): Boolean? = getBoolean("sp_news_read_$newsId", false)

    /** A message or notice opened from the message screen (its red dot goes). */
    fun setRead(id: String, read: Boolean) = put("sp_message_read_$id", read)

    /**
     * A null id gives the key "sp_message_read_null".
     */
    fun isRead(id: String?): Boolean? = getBoolean("sp_message_read_$id", false)

    /** An editor of the preferences; the caller applies it. */
    fun edit(): SharedPreferences.Editor? = sharedPreferences?.edit()

    fun clearAttr(vararg keys: String) {
        keys.forEach { pending?.remove(it) }
    }

    fun commit() {
        pending?.commit()
    }

    companion object {
        /**
         * The instance is replaced when AppContextHolder.context is a different object, since the
         * check is by identity.
         */
        private var current: SpUtils? = null

        /** One per application context (a test host starts a new Application for each test). */
        @get:JvmName("instance")
        val instance: SpUtils
            get() = current?.takeIf { it.context === AppContextHolder.context }
                ?: SpUtils(AppContextHolder.context).also { current = it }

        @JvmStatic
        fun getInstance(): SpUtils = instance
    }
}
