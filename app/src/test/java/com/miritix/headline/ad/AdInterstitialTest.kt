/*
 * Checks that an interstitial loaded through AdSdk.adLoad is shown by AdSdk.showAd, and that its
 * close reaches SingletonGLInterADHelper's closeListener exactly once. A Robolectric Activity
 * hosts both calls, and idleUntil after each one runs the queued main-thread work.
 */
package com.miritix.headline.ad

import android.app.Activity
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.adhelper.interAd.singletonHelper.SingletonGLInterADHelper
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdInterstitialTest {
    companion object {
        // Before Robolectric creates App, whose start-up reads the settings TestBackend sets.
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }

    @Test
    fun aLoadedInterstitialShowsThroughAdSdkAndReportsItsClose() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdSdk.getInstance().adLoad(activity)
        idleUntil()
        var closed = 0
        val interstitials = SingletonGLInterADHelper.INSTANCE
        // The listener goes on the shared singleton after loading and before showing, so only the
        // close of this show is counted.
        interstitials.closeListener = object : SingletonGLInterADHelper.CloseCallback {
            override fun onClose() {
                closed++
            }
        }
        AdSdk.getInstance().showAd(activity, false)
        idleUntil()
        // Exactly one close: a second report would also fail the test.
        assertEquals(1, closed)
    }
}
