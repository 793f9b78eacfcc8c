package com.miritix.headline.mission

import android.Manifest
import android.content.Context
import android.telephony.TelephonyManager
import com.miritix.headline.TestBackend
import com.miritix.headline.config.session.SessionWriter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.server.BackendServer
import com.miritix.headline.util.RequestParamsUtil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Signs in as the user of this device id (a new device gives a new user with no gold). */
fun signIn(device: String): BackendServer.User {
    val context = RuntimeEnvironment.getApplication()
    shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    shadowOf(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId(device)
    val info = ApiRetrofit.INSTANCE.API.getDeviceCertification(
        RequestParam.requestParamLoginStatus(context), RequestParamsUtil.getRequestParams(context))
        .blockingFirst().body()!!.data!!.userInfo
    SessionWriter.saveUserInfo(info)
    return TestBackend.server!!.userByToken(info.token)!!
}
