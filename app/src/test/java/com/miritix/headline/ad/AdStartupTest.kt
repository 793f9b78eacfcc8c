/*
 * Checks app start-up under Robolectric. The App created from the manifest must be App.getInstance
 * and AppContextHolder.context, and JniKeys must return TestBackend's key. Both native buffers
 * must fill, with home holding a Gallop ad whose title comes from the backend. A googleid_key
 * value must reach SharedPrefsCache, and an Activity set up afterwards must appear in
 * activityStack.
 */
package com.miritix.headline.ad

import android.app.Activity
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.bean.GLNativeBean
import com.miritix.headline.application.App
import com.miritix.headline.base.AppContextHolder
import com.miritix.headline.config.keys.JniKeys
import com.miritix.headline.util.SharedPrefsCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdStartupTest {
    companion object {
        // Before Robolectric creates App, whose start-up reads the settings TestBackend sets.
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }

    private val backend = TestBackend

    @Test
    fun theAppStartsFromTheManifestAndFillsBothNativeBuffers() {
        val app = RuntimeEnvironment.getApplication() as App
        assertSame(app, App.getInstance())
        assertSame(app, AppContextHolder.context)
        // Equality shows that the key TestBackend put in the headline.key property reached
        // JniKeys.
        assertEquals(backend.key, JniKeys.getKey())

        // Home: Gallop from the backend first; detail: the SDK sources.
        val home = nativeBuffer("homeAds")
        val detail = nativeBuffer("detailAds")
        assertTrue(idleUntil { home.any { it.adFrom == "GLADFromGallop" } && detail.isNotEmpty() })
        // Gallop entries carry a GLNativeBean.Ad, so the cast gives access to its title.
        val gallop = home.first { it.adFrom == "GLADFromGallop" }.ad as GLNativeBean.Ad
        assertEquals("Morning Brew Coffee", gallop.title)

        // A separate wait, since this value is not checked as part of the buffer wait above.
        assertTrue(idleUntil { SharedPrefsCache.get("googleid_key") != null })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(app.activityStack.contains(activity))
        assertNotNull(App.instanceChecked)
    }
}
