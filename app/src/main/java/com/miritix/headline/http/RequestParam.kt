package com.miritix.headline.http

import android.content.Context
import com.miritix.headline.util.DeviceInfoUtil
import com.miritix.headline.util.EncryptUtil

/**
 * The form field "param" of each request: its fields as JSON, encrypted by EncryptUtil.
 */
object RequestParam {

    fun requestParamLoginStatus(context: Context): String =
        EncryptUtil.encrypt(EncryptUtil.Params(device = DeviceInfoUtil.getImei(context)))

    fun requestUpdateVersionParam(context: Context): String =
        EncryptUtil.encrypt(EncryptUtil.Params(version = DeviceInfoUtil.getAppVersionName(context)))

    fun requestGlNativeAdParam(context: Context): String =
        EncryptUtil.encrypt(EncryptUtil.Params(device = DeviceInfoUtil.getImei(context)))
}
