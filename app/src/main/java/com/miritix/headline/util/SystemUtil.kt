package com.miritix.headline.util

import java.util.Locale

/**
 * Locale.getDefault() is read on each call, so nothing is cached here.
 */
object SystemUtil {

    /** The device language, such as "en" or "zh". */
    @JvmStatic
    fun getSystemLanguage(): String = Locale.getDefault().language
}
