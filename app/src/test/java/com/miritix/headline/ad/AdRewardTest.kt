/*
 * Tests SingletonGLRewardADHelper with the IronSource, Unity and Mintegral classes, whose static
 * failLoads switches decide whether loads succeed. The first test loads and shows one rewarded ad,
 * expecting one source reported through AdFromListener, and then does the same through
 * AdSdk.instance, counting onAdFrom. The second makes every load fail and shows until the "no more
 * ads" custom toast appears. The switches are reset after each test.
 */
package com.miritix.headline.ad

import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import com.mintegral.msdk.out.MIntegralSDKFactory
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.reward.singleton.SingletonGLRewardADHelper
import com.unity3d.ads.UnityAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdRewardTest {
    companion object {
        // Before Robolectric creates App, whose start-up reads the settings TestBackend sets.
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The helper is a singleton, so ads loaded in one test can still be ready in the next; the
     * loop in the second test allows for that.
     */
    private val helper = SingletonGLRewardADHelper.getInstance()

    @After
    fun resetSwitches() {
        IronSource.failLoads = false
        UnityAds.failLoads = false
        MIntegralSDKFactory.failLoads = false
    }

    @Test
    fun aCompletedRewardedAdReachesTheListener() {
        helper.adLoad(activity)
        idleUntil()
        val from = ArrayList<String>()
        helper.setListener(object : SingletonGLRewardADHelper.AdFromListener {
            override fun onAdFrom(adFrom: String) {
                from.add(adFrom)
            }
        })
        helper.showRewardAd(activity)
        idleUntil()
        assertEquals(1, from.size)
        // Any of the three sources is accepted, since the test doesn't fix which one is ready.
        assertTrue(from[0] in listOf("GLADFromIronSource", "GLADFromUnity", "GLADFromMintegral"))

        // The same through AdSdk, as the invite screen calls it.
        var completed = 0
        AdSdk.instance.setListener(object : AdSdk.AdFromListener {
            override fun onAdFrom() {
                completed++
            }
        })
        AdSdk.instance.showRewardAd(activity, true)
        idleUntil()
        assertEquals(1, completed)
    }

    @Test
    fun withNoneReadyTheNoMoreAdsToastShows() {
        IronSource.failLoads = true
        UnityAds.failLoads = true
        MIntegralSDKFactory.failLoads = true
        helper.adLoad(activity)
        idleUntil()
        // A source left ready by an earlier test is used up by its show: failing loads don't
        // refill it.
        val noMore = RuntimeEnvironment.getApplication().getString(R.string.ad_no_more)
        var shows = 0
        // Shows at most four times and stops as soon as the toast is seen. && short-circuits, so
        // shows is not counted once the toast is there.
        while (!ShadowToast.showedCustomToast(noMore, R.id.mNormalTv) && shows++ < 4) {
            helper.showRewardAd(activity)
            idleUntil()
        }
        // showedCustomToast matches a custom toast whose mNormalTv text is the string ad_no_more.
        assertTrue(ShadowToast.showedCustomToast(noMore, R.id.mNormalTv))
    }
}
