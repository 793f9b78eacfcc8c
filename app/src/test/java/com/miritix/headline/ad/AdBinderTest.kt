/*
 * Robolectric tests of two native-ad binders, run against TestBackend. The first builds a bare row
 * carrying only the view ids the assertions use, binds a GLNativeBean.Ad to it, and checks the
 * title, the sponsored label and the activity the action button starts, once for each of two
 * action types. The second loads Mintegral campaigns through MintegralNativeAdHelper, binds one to
 * an inflated small layout, then loads again and expects the callback to be answered a second
 * time.
 */
package com.miritix.headline.ad

import android.content.Intent
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.bean.GLNativeBean
import com.miritix.headline.ad.nativead.GallopNativeAdHelper
import com.miritix.headline.ad.nativead.MintegralNativeAdHelper
import com.mintegral.msdk.out.Campaign
import com.miritix.headline.user.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdBinderTest {
    companion object {
        // Before Robolectric creates App, whose start-up reads the settings TestBackend sets.
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Reading baseUrl forces TestBackend's init, which starts the server once and sets the
            // properties App reads. The value itself is thrown away.
            TestBackend.baseUrl
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aGallopRowShowsTheAdAndItsActionOpensTheLink() {
        val row = LinearLayout(app)
        // The row is built by hand with only these ids, so no layout is inflated for the Gallop
        // binder.
        listOf(R.id.tv_gl_title, R.id.tv_gl_body, R.id.tv_gl_sponsored_label, R.id.tv_gl_action)
            .forEach { row.addView(TextView(app).apply { id = it }) }
        listOf(R.id.img_content, R.id.img_gl_icon)
            .forEach { row.addView(ImageView(app).apply { id = it }) }
        // The asserts below expect the title "City Runner Shoes" and read the link back as
        // ad.webUrl.
        val ad = GLNativeBean.Ad("Learn more", 2, "Light trainers", "", "gl-1002", "", "", 1,
            "City Runner Shoes", "https://www.example.com/gl/1002")

        // Type 2 opens the web page in the app.
        GallopNativeAdHelper.bindAdView(app, row, ad)
        assertEquals("City Runner Shoes",
            row.findViewById<TextView>(R.id.tv_gl_title).text.toString())
        assertEquals(app.getString(R.string.ad_spon_label),
            row.findViewById<TextView>(R.id.tv_gl_sponsored_label).text.toString())
        row.findViewById<TextView>(R.id.tv_gl_action).performClick()
        // nextStartedActivity removes the oldest started intent, so each click is checked against
        // its own intent.
        val inApp = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, inApp.component!!.className)
        assertEquals(ad.webUrl, inApp.getStringExtra("url"))

        // Type 1 without Taobao opens the web URL in whatever handles it.
        val viaLink = ad.copy(actionType = 1, shortUrl = "https://s.example.com/gl1002")
        // Binding the same row again replaces the action view's click handler from the first bind.
        GallopNativeAdHelper.bindAdView(app, row, viaLink)
        row.findViewById<TextView>(R.id.tv_gl_action).performClick()
        val outside = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        // The intent carries webUrl, not the shortUrl set on the copy.
        assertEquals(ad.webUrl, outside.dataString)
    }

    @Test
    fun aMintegralLoadAfterABoundAdStillAnswers() {
        val helper = MintegralNativeAdHelper()
        var loaded: List<Campaign>? = null
        val callback = object : MintegralNativeAdHelper.CampaignsLoadCallback {
            override fun onCampaignsLoaded(campaigns: List<Campaign>?) {
                // toList() keeps a separate list, so later changes to the helper's list don't
                // alter what is asserted.
                loaded = campaigns?.toList()
            }
        }
        helper.setListener(callback)
        helper.loadAds("mtg-unit")
        idleUntil()
        // The first load is expected to yield five campaigns.
        assertEquals(5, loaded!!.size)
        // Binding a loaded ad registers its click; the next load still reports its campaigns.
        helper.bindSmallAdView(LayoutInflater.from(app).inflate(R.layout.layout_mtg_native_small_item, null), loaded!![0])
        // Clearing loaded means the next assert can see only the second load's answer; with no
        // answer it compares 5 with null and fails there.
        loaded = null
        helper.setListener(callback)
        helper.loadAds("mtg-unit")
        idleUntil()
        assertEquals(5, loaded?.size)
    }
}
