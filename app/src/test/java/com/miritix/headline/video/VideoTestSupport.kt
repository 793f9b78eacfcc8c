package com.miritix.headline.video

import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.config.prefs.UserPrefs
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.util.RequestParamsUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** A fresh device user from /device/auth, stored the way the app stores a signed-in user. */
fun signInViewer() {
    val app = RuntimeEnvironment.getApplication()
    val user = ApiRetrofit.INSTANCE.API
        .getDeviceCertification(RequestParam.requestParamLoginStatus(app), RequestParamsUtil.getRequestParams(app))
        .blockingFirst().body()!!.data!!.userInfo
    UserPrefs.setUserToken(user.token)
    UserPrefs.setUserStatus(1)
}

/** The fragment shown in a plain app-themed activity, as MainActivity adds its tabs. */
fun <F : Fragment> hostFragment(fragment: F): F {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment
}

/** Every text shown under a view. */
fun allTexts(view: View?): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { allTexts(view.getChildAt(it)) }
    else -> emptyList()
}

fun toastTexts(): List<String> = allTexts(ShadowToast.getLatestToast()?.view)

/** The TextView under root showing text. */
fun viewWithText(root: View, text: String): TextView =
    if (root is TextView && root.text.toString() == text) root
    else (root as? ViewGroup)?.let { g ->
        (0 until g.childCount).firstNotNullOfOrNull { runCatching { viewWithText(g.getChildAt(it), text) }.getOrNull() }
    } ?: throw AssertionError("no $text")
