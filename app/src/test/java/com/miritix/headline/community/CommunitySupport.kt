package com.miritix.headline.community

import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.util.SpUtils
import org.robolectric.Robolectric

/** An activity holding the given fragment, the way MainActivity holds the community tab. */
fun hostFragment(fragment: Fragment): AppCompatActivity {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    // The theme is set before setup, so the activity's views are created under it.
    controller.get().setTheme(R.style.AppTheme)
    val activity = controller.setup().get()
    // commitNow adds the fragment synchronously, so its view exists on return.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    idleUntil()
    return activity
}

/** The session the community checks before a like, a follow or a comment. */
fun signIn(uid: Int = 7) {
    // A uid and status 1 in SpUtils are what make up the session.
    SpUtils.instance.putInt("sp_key_uid", uid)
    SpUtils.instance.putInt("sp_user_status", 1)
}

/**
 * Reads 0 while no adapter is set, so polls before the first load do not throw.
 */
fun RecyclerView.count() = adapter?.itemCount ?: 0

/** Lays the view out (a short list overflows, so it can scroll to its end) at a phone's size, so rows exist and clicks reach them. */
fun View.layOut(height: Int = 1920) {
    // 1080 wide, with the given height as an exact size.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, height)
}

/** The text of the app's latest toast (its toasts carry their own view). */
fun latestToast(): String? =
    org.robolectric.shadows.ShadowToast.getLatestToast()?.view?.findViewById<android.widget.TextView>(R.id.mNormalTv)?.text?.toString()
