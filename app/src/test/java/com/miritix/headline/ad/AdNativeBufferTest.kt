/*
 * Checks how SingletonGLNativeADHelper refills its detail buffer, type 102, when Facebook loads
 * fail. The buffer is emptied, refilled, and then the next ten ads must be five from AdMob
 * followed by five from Mintegral. The buffers are read by reflection through nativeBuffer.
 */
package com.miritix.headline.ad

import com.facebook.ads.AudienceNetworkAds
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.adhelper.nativeAd.singletonHelper.SingletonGLNativeADHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdNativeBufferTest {
    companion object {
        // Before Robolectric creates App, whose start-up reads the settings TestBackend sets.
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }


    @After
    fun resetSwitch() {
        // failLoads is a static switch, so it is turned off for the tests that run after this one
        // in the JVM.
        AudienceNetworkAds.failLoads = false
    }

    @Test
    fun takeAdsFallsThroughToTheNextSourceWhenOneFails() {
        val loader = SingletonGLNativeADHelper.getInstance()
        val home = nativeBuffer("homeAds")
        val detail = nativeBuffer("detailAds")
        // Waits until start-up has filled both buffers, with home holding a Gallop ad.
        assertTrue(idleUntil { home.any { it.adFrom == "GLADFromGallop" } && detail.isNotEmpty() })

        // Facebook, the detail buffer's first source, now fails: its refill goes on to AdMob.
        AudienceNetworkAds.failLoads = true
        // Taking detail.size ads empties the buffer, which the next assert checks.
        loader.takeAds(102, detail.size)
        assertTrue(detail.isEmpty())
        assertTrue(idleUntil { detail.size >= 10 })

        val from = loader.takeAds(102, 10).map { it.adFrom }
        // Order matters: five AdMob ads come before five Mintegral ads.
        assertEquals(List(5) { "GLADFromAdMob" } + List(5) { "GLADFromMintegral" }, from)
    }
}
