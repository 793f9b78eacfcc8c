package com.miritix.headline.ad

import android.os.Looper
import com.miritix.headline.ad.adhelper.nativeAd.singletonHelper.SingletonGLNativeADHelper
import com.miritix.headline.ad.admodel.GLNativeADModel
import org.robolectric.Shadows.shadowOf

/** Runs the main looper's due work, with short sleeps for network replies, until done() or ~30 s. */
fun idleUntil(done: () -> Boolean = { true }): Boolean {
    val end = System.currentTimeMillis() + 30000
    while (true) {
        // idle() runs only work already due. The sleep below gives network threads time to post
        // their replies.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        // done() is checked before the deadline, so a condition met on the last pass still returns
        // true.
        if (System.currentTimeMillis() > end) return false
        Thread.sleep(20)
    }
}

/** A native-ad buffer of SingletonGLNativeADHelper: "homeAds" (101) or "detailAds" (102). */
@Suppress("UNCHECKED_CAST")
fun nativeBuffer(name: String): List<GLNativeADModel> =
    SingletonGLNativeADHelper::class.java.getDeclaredField(name).apply { isAccessible = true }
        .get(null) as List<GLNativeADModel>
