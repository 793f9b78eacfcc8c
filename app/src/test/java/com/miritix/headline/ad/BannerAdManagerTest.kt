/*
 * Tests BannerAdManager with the MobileAds and AudienceNetworkAds classes, whose static failLoads
 * switches drive the fallback. The first test expects an AdMob AdView as the container's only
 * child, still alone after it loads again. The second expects a Facebook AdView when AdMob fails,
 * and an empty, GONE big container when both fail. After each test the singleton manager is
 * destroyed and the switches are reset.
 */
package com.miritix.headline.ad

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.banner.manager.BannerAdManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerAdManagerTest {
    companion object {
        // Before Robolectric creates App, whose start-up reads the settings TestBackend sets.
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val manager = BannerAdManager.getInstance()

    @After
    fun resetSwitches() {
        manager.destroy()
        MobileAds.failLoads = false
        AudienceNetworkAds.failLoads = false
    }

    @Test
    fun aLoadedAdMobBannerFillsTheContainer() {
        val small = FrameLayout(activity)
        manager.loadBanners(activity, small)
        idleUntil()
        assertTrue(small.getChildAt(0) is com.google.android.gms.ads.AdView)
        // An auto-refresh reports the same view again: it stays the one child.
        (small.getChildAt(0) as com.google.android.gms.ads.AdView).loadAd(com.google.android.gms.ads.AdRequest.Builder().build())
        idleUntil()
        assertEquals(1, small.childCount)
    }

    @Test
    fun theBannerFallsBackToFacebookThenHides() {
        MobileAds.failLoads = true
        val small = FrameLayout(activity)
        manager.loadBanners(activity, small)
        idleUntil()
        assertEquals(1, small.childCount)
        assertTrue(small.getChildAt(0) is com.facebook.ads.AdView)
        // The container stays visible while it holds the Facebook banner.
        assertEquals(View.VISIBLE, small.visibility)

        AudienceNetworkAds.failLoads = true
        val big = FrameLayout(activity)
        manager.loadBigBanner(activity, big)
        idleUntil()
        assertEquals(0, big.childCount)
        // With both sources failing, the container is hidden and nothing is added.
        assertEquals(View.GONE, big.visibility)
    }
}
