/*
 * Serializes any object to JSON with one Gson instance, created lazily and shared by every call.
 */
package com.miritix.headline.util

import com.google.gson.Gson

object JsonUtil {

    private val instance by lazy { Gson() }

    fun <T> toJson(data: T): String = instance.toJson(data)

}
