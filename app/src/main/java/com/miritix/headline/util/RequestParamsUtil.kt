/*
 * Builds the common parameters sent with network requests: a timestamp, an AES-encrypted signature
 * string, the stored user token and a fixed request version. A new map is built on every call, so
 * the timestamp and the signature change from call to call.
 */
package com.miritix.headline.util

import android.content.Context
import com.miritix.headline.config.keys.JniKeys
import com.miritix.headline.config.prefs.UserPrefs

/**
 * 网络请求常用参数
 */
class RequestParamsUtil {

    /** The same headers, for callers that make an instance. */
    fun getRequestParams(context: Context): Map<String, String> = Companion.getRequestParams(context)

    companion object {
        fun getRequestParams(context: Context): Map<String, String> {
            val token = UserPrefs.userToken
            val urlParamsMap = HashMap<String, String>()
            val imei = DeviceInfoUtil.getImei(context)
            val currentTimeMillis = System.currentTimeMillis()
            val packageName = DeviceInfoUtil.getPackageName(context)
            // Joins the device id, the timestamp and the package name with underscores before
            // encryption; the same millisecond value is also sent unencrypted as rct.
            var rcs = "${imei}_${currentTimeMillis}_$packageName"
            rcs  = AesCipher.encrypt(rcs, JniKeys.getKey())

            urlParamsMap["rct"] = currentTimeMillis.toString()
            urlParamsMap["rcs"] = rcs
            // Empty until /device/auth has issued a token.
            urlParamsMap["jwt"] = token ?: ""
            // Sent as a fixed string on every request, whatever the user or device.
            urlParamsMap["reqVersion"] = "2"
            return urlParamsMap
        }
    }
}
