/*
 * Wraps the native JNIKey library and UserPrefs. initKeys prints and swallows only
 * PackageManager.NameNotFoundException, letting other failures propagate.
 */
package com.miritix.headline.config.keys

import android.content.pm.PackageManager

import com.miritix.headline.config.prefs.UserPrefs
import com.miritix.jnikey.JNIKey

object JniKeys{

    fun initKeys() {
        try {
            JNIKey.init()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    fun getKey(): String = JNIKey.getKey()

    /**
     * toString turns a null alias into the text "null" rather than throwing.
     */
    @JvmStatic
    fun getInitAlias(): String = UserPrefs.getInitAlias().toString()

    fun getUMKey(): String = JNIKey.getUMKey()
}
