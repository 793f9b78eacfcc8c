package com.miritix.headline.util

import android.content.Context
import com.miritix.headline.config.keys.JniKeys
import com.miritix.headline.config.prefs.UserPrefs

/**
 * 网络请求常用参数
 */
object RequestParamsUtil {

    fun getRequestParams(context: Context): Map<String, String> {
        val token = UserPrefs.getUserToken()
        val urlParamsMap = HashMap<String, String>()
        val imei = DeviceInfoUtil.getImei(context)
        val currentTimeMillis = System.currentTimeMillis()
        val packageName = DeviceInfoUtil.getPackageName(context)
        var rcs = "${imei}_${currentTimeMillis}_$packageName"
        // Device id, time and package are joined with underscores, then encrypted with the native
        // key.
        rcs  = AesCipher.encrypt(rcs, JniKeys.getKey())

        // The same timestamp goes in the plain rct value and inside rcs.
        urlParamsMap["rct"] = currentTimeMillis.toString()
        urlParamsMap["rcs"] = rcs
        // Throws NullPointerException when no user token is stored.
        urlParamsMap["jwt"] = token!!
        urlParamsMap["reqVersion"] = "2"
        return urlParamsMap
    }

}
