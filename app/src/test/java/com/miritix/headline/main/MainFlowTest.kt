/*
 * Runs the start-up and main-screen flows against the shared test backend. These cover splash
 * routing to channel selection on a first install and straight to main afterwards, the optional
 * and forced update dialogs, and a not-activated account's path to the register page. They also
 * cover the main pager adapter, and main's activity dialogs, tab switching and
 * back-twice-to-leave. startSplash grants two permissions, clears recorded starts, launches the
 * splash and returns the first activity it starts. Tests that change the backend seed or a user's
 * status put them back in finally, since the backend is shared across the class.
 */
package com.miritix.headline.main

import android.Manifest
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.google.gson.JsonArray
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.config.session.SessionWriter
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.main.activity.MainActivity
import com.miritix.headline.main.adapter.MainPagerAdapter
import com.miritix.headline.main.dialog.MainAdDialog
import com.miritix.headline.news.fragment.NewsFragment
import com.miritix.headline.news.host
import com.miritix.headline.news.latestToastTexts
import com.miritix.headline.news.texts
import com.miritix.headline.splash.activity.ChannelSelectorActivity
import com.miritix.headline.splash.activity.SplashActivity
import com.miritix.headline.splash.update.ForceUpdateDialog
import com.miritix.headline.splash.update.UpdateVersionDialog
import com.miritix.headline.user.activity.LoginOrRegisterActivity
import com.miritix.headline.user.activity.WebViewActivity
import com.miritix.headline.user.fragment.UserFragment
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.video.fragment.VideoFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainFlowTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() { TestBackend.baseUrl }
    }

    /** Launched screens, held as Android holds shown activities. */
    private val opened = ArrayList<Any>()
    private val app get() = RuntimeEnvironment.getApplication()

    /** Launches the splash as the launcher would and gives the screen it opens next. */
    private fun startSplash(): Intent? {
        // Grants the two permissions before launch. Clearing earlier recorded starts makes the
        // returned intent one this splash started.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app).clearNextStartedActivities()
        opened.add(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        // The wait's result is ignored: if nothing starts, nextStartedActivity gives null, hence
        // the nullable return.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text exactly,
     * or null.
     */
    private fun findText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * Asks the backend for the current user's subscribed channel names, news or video, in the
     * order returned.
     */
    private fun userChannels(news: Boolean): List<String> {
        val api = ApiRetrofit.INSTANCE.API
        val param = RequestParam.requestParamByUid()
        val headers = RequestParamsUtil.getRequestParams(app)
        return if (news) api.requestSubscribeNewsChannel(param, headers).blockingFirst().body()!!.data!!.categories!!.map { it.catName }
        else api.requestSubscribeVideoChannel(param, headers).blockingFirst().body()!!.data!!.categories!!.map { it.catName }
    }

    @Test
    fun firstStartChoosesChannelsThenALaterStartGoesStraightToMain() {
        // Clearing the flag makes the splash treat this start as a first install.
        SpUtils.instance.put("sp_user_first_install", null)
        val next = startSplash()!!
        assertEquals(ChannelSelectorActivity::class.java.name, next.component!!.className)

        val selector = Robolectric.buildActivity(ChannelSelectorActivity::class.java, next).setup().get()
        opened.add(selector)
        val newsRv = selector.findViewById<View>(R.id.mNewsChannelRv)
        val videoRv = selector.findViewById<View>(R.id.mVideoChannelRv)
        // Waits until the news list shows 6 channels and the video list shows 5.
        assertTrue(idleUntil { texts(newsRv).size == 6 && texts(videoRv).size == 5 })
        // The fixed news channel (World) comes first and stays chosen.
        assertEquals("World", texts(newsRv)[0])
        (findText(newsRv, "Sports")!!.parent as View).performClick()
        (findText(videoRv, "Music")!!.parent as View).performClick()

        selector.findViewById<View>(R.id.mTermsTv).performClick()
        assertEquals(WebViewActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Finishing needs the terms agreed to.
        selector.findViewById<View>(R.id.mFinishBtn).performClick()
        assertTrue(latestToastTexts().contains("Please agree to the terms first"))
        selector.findViewById<View>(R.id.mAgreeTv).performClick()
        selector.findViewById<View>(R.id.mFinishBtn).performClick()
        assertTrue(idleUntil { selector.isFinishing })
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The fixed World channel plus the chosen Sports make up the news channels; Music is the
        // only video channel.
        assertEquals(listOf("World", "Sports"), userChannels(true))
        assertEquals(listOf("Music"), userChannels(false))

        // Once channels are chosen, a new splash goes straight to main.
        assertEquals(MainActivity::class.java.name, startSplash()!!.component!!.className)
    }

    @Test
    fun anOptionalUpdateCanBeSkippedAndAForcedOneCannot() {
        // false marks the app as already installed, so the splash skips channel selection.
        SpUtils.instance.put("sp_user_first_install", false)
        val seed = TestBackend.server!!.seed()
        val version = seed.getAsJsonObject("version")
        try {
            // An update check the server fails (500: no version to compare) still goes on to main.
            seed.remove("version")
            assertEquals(MainActivity::class.java.name, startSplash()!!.component!!.className)
            seed.add("version", version)
            // A latest version of 9.0 offers the optional update dialog.
            version.addProperty("latestVersionName", "9.0")
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION)
            shadowOf(app).clearNextStartedActivities()
            opened.add(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
            assertTrue(idleUntil { ShadowDialog.getLatestDialog() is UpdateVersionDialog })
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.mNotNowTv).performClick()
            assertTrue(idleUntil { shadowOf(app).peekNextStartedActivity() != null })
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

            // Raising the minimum to 9.0 makes the update forced.
            version.addProperty("minVersionName", "9.0")
            opened.add(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
            assertTrue(idleUntil { ShadowDialog.getLatestDialog() is ForceUpdateDialog })
            val forced = ShadowDialog.getLatestDialog()
            forced.onBackPressed()
            // The real 300 ms sleep gives off-looper work time to finish before the looper is
            // idled, so a late dismiss or start would be seen.
            Thread.sleep(300)
            idleUntil()
            assertTrue(forced.isShowing)
            assertEquals(null, shadowOf(app).peekNextStartedActivity())
        } finally {
            // Restores the seed's own object with both version names back at 1.0.
            seed.add("version", version)
            version.addProperty("latestVersionName", "1.0")
            version.addProperty("minVersionName", "1.0")
        }
    }

    @Test
    fun aDeviceNotActivatedStartsSignedOutAndSignInOffersTheRegisterPage() {
        SpUtils.instance.put("sp_user_first_install", false)
        startSplash()
        // The token the splash stored finds this device's user on the backend, whose status is
        // then set to 0.
        val user = TestBackend.server!!.userByToken(SpUtils.instance.getString("sp_user_token")!!)!!
        user.status = 0
        try {
            assertEquals(MainActivity::class.java.name, startSplash()!!.component!!.className)
            // The splash copied status 0 into local prefs.
            assertEquals(0, SpUtils.instance.getInt("sp_user_status"))
            val registerUrl = TestBackend.baseUrl + "/account/register"
            val tab = host(UserFragment()).also { opened.add(it) }
            // Tapping the user header while not activated records a start of the sign-in screen,
            // which is then built from that intent.
            tab.view!!.findViewById<View>(R.id.mUserHeadLl).performClick()
            val login = Robolectric.buildActivity(LoginOrRegisterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            opened.add(login)
            login.findViewById<View>(R.id.mTvRegister).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
            // The register action starts an activity whose data is the backend's register page
            // URL.
            assertEquals(registerUrl, shadowOf(app).nextStartedActivity.dataString)
        } finally {
            user.status = 1
        }
    }

    @Test
    fun theMainPagerShowsItsPages() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Fragment pager adapters need the pager to have an id, so one is generated.
        val pager = ViewPager(host).apply { id = View.generateViewId() }
        host.setContentView(pager)
        val pages = arrayListOf(Fragment(), Fragment())
        pager.adapter = MainPagerAdapter(host.supportFragmentManager, pages)
        assertTrue(idleUntil { pages.all { it.isAdded } })
    }

    class Heard {
        val events = ArrayList<Any>()
        @Subscribe fun on(event: ResultState.ResultEvent) { events.add(event) }
    }

    @Test
    fun mainShowsActivityDialogsInTurnSwitchesTabsAndBackTwiceLeaves() {
        // Signed in as the splash leaves it: the session saved from /device/auth.
        SessionWriter.saveUserInfo(ApiRetrofit.INSTANCE.API.getDeviceCertification(RequestParam.requestParamLoginStatus(app),
            RequestParamsUtil.getRequestParams(app)).blockingFirst().body()!!.data!!.userInfo)
        val seed = TestBackend.server!!.seed()
        val saved = seed.getAsJsonArray("activities")
        val fresh = JsonArray()
        // Copies the first two seed activities as type 0, each with an id built from
        // System.nanoTime so the two ids differ.
        for (i in 0..1) fresh.add(saved[i].deepCopy().asJsonObject.apply { addProperty("id", "t${System.nanoTime()}") ; addProperty("type", 0) })
        seed.add("activities", fresh)
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            opened.add(main)
            assertTrue(idleUntil { ShadowDialog.getLatestDialog() is MainAdDialog })
            // Type 0: the action closes the dialog, and the next one shows.
            val first = ShadowDialog.getLatestDialog()
            // The action button shows only after the dialog's content loads, so the test waits
            // before clicking.
            assertTrue(idleUntil { first.findViewById<View>(R.id.mActionBtn).visibility == View.VISIBLE })
            first.findViewById<View>(R.id.mActionBtn).performClick()
            assertFalse(first.isShowing)
            assertTrue(idleUntil { ShadowDialog.getLatestDialog() !== first && ShadowDialog.getLatestDialog().isShowing })
            val second = ShadowDialog.getLatestDialog()
            assertTrue(idleUntil { second.findViewById<View>(R.id.mCloseDialogIv).visibility == View.VISIBLE })
            second.findViewById<View>(R.id.mCloseDialogIv).performClick()
            assertFalse(second.isShowing)

            // Lists the classes of the fragments in mainFrame that are not hidden, which is the
            // tab shown.
            fun shown() = main.supportFragmentManager.fragments.filter { it.id == R.id.mainFrame && !it.isHidden }.map { it.javaClass }
            assertEquals(listOf(NewsFragment::class.java), shown())
            main.findViewById<View>(R.id.mainVideo).performClick()
            assertTrue(idleUntil { shown() == listOf(VideoFragment::class.java) })
            // A repeat tap asks the tab to reload; the events that switch tabs switch them.
            val heard = Heard().also { EventBus.getDefault().register(it) }
            main.findViewById<View>(R.id.mainVideo).performClick()
            EventBus.getDefault().unregister(heard)
            assertTrue(heard.events.any { it is ResultState.VideoTabReselectedEvent })
            // Posting the event from outside the tab bar must still switch main back to the news
            // tab.
            EventBus.getDefault().post(ResultState.ShowNewsTabEvent())
            assertTrue(idleUntil { shown() == listOf(NewsFragment::class.java) })

            // Back twice more than a second apart only warns; twice within a second leaves.
            main.onBackPressed()
            assertTrue(latestToastTexts().contains("Press back again to leave"))
            // Waiting 1100 ms puts the next press more than a second after the first, so it only
            // warns again.
            Thread.sleep(1100)
            main.onBackPressed()
            assertFalse(main.isFinishing)
            main.onBackPressed()
            assertTrue(main.isFinishing)
        } finally {
            // Restores the seed's original activities array.
            seed.add("activities", saved)
        }
    }
}
