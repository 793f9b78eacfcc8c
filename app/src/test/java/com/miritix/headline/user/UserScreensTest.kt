package com.miritix.headline.user

import android.view.View
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.user.activity.AboutUsActivity
import com.miritix.headline.user.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserScreensTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }

    @Test
    fun aboutShowsTheVersionAndOpensTermsAndPrivacy() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertTrue(about.findViewById<TextView>(R.id.mVersionTv).text.startsWith("Headline"))
        about.findViewById<View>(R.id.mUserProtocolTv).performClick()
        val terms = shadowOf(about).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, terms.component!!.className)
        assertEquals("https://web.example/eula", terms.getStringExtra("url"))
        about.findViewById<View>(R.id.mUserPrivacy).performClick()
        assertEquals("https://web.example/privacyProtection", shadowOf(about).nextStartedActivity.getStringExtra("url"))
    }
}
