/*
 * Drives the user tab, income, sign-in and about screens under Robolectric against a test backend,
 * checking what they show and which activities they start. Helpers sign the device user in through
 * the same API call the app uses (deviceUser), host UserFragment in a bare FragmentActivity
 * (userTab), and fill the sign-in form (signIn). Tests then change the backend's user record
 * directly and wait with idleUntil for the screens to show the change. The backend is touched once
 * before the class runs, and screens built by the helpers are kept in opened for the length of a
 * test.
 */
package com.miritix.headline.user

import android.view.View
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.config.session.SessionWriter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.server.BackendServer
import com.miritix.headline.user.activity.AboutUsActivity
import com.miritix.headline.user.activity.IncomeActivity
import com.miritix.headline.user.activity.LoginOrRegisterActivity
import com.miritix.headline.config.prefs.UserPrefs
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import org.robolectric.shadows.ShadowToast
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.wallet.activity.RedeemActivity
import org.robolectric.RuntimeEnvironment
import com.miritix.headline.user.activity.WebViewActivity
import android.support.v4.app.FragmentActivity
import com.miritix.headline.db.MessageStore
import com.miritix.headline.user.fragment.UserFragment
import com.miritix.headline.util.SpUtils
import org.greenrobot.eventbus.EventBus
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
            // The value is discarded; it is read only so that TestBackend is set up before any
            // test sends a request.
            TestBackend.baseUrl
        }
    }

    /**
     * The Robolectric application, used as the context for request headers, intents and the popup
     * shadow.
     */
    private val context = RuntimeEnvironment.getApplication()
    /** Screens held as Android holds shown ones (presenters keep only a weak reference). */
    private val opened = ArrayList<Any>()
    /**
     * A getter, so each use reads ApiRetrofit.INSTANCE.API again instead of keeping one captured
     * when the test is built.
     */
    private val api get() = ApiRetrofit.INSTANCE.API
    /**
     * Built anew on every request rather than stored, so a call made after saveUserInfo builds its
     * headers after that save.
     */
    private fun headers() = RequestParamsUtil.getRequestParams(context)

    /** Signs the device's user in as the app does; gives its backend record. */
    private fun deviceUser(): BackendServer.User {
        // blockingFirst waits for the first response, and the chain of !! fails the test at once
        // if the body, its data or the user info is missing.
        val info = api.getDeviceCertification(RequestParam.requestParamLoginStatus(context), headers())
            .blockingFirst().body()!!.data!!.userInfo
        // Saves the returned user info as the app's session, so later requests and screens act as
        // this device user.
        SessionWriter.saveUserInfo(info)
        // Finds the same user on the test server by token, giving a record the tests can change
        // (gold, for example) for the screens to fetch.
        return TestBackend.server!!.userByToken(info.token)!!
    }

    /** The user tab in a host activity, as MainActivity shows it. */
    private fun userTab(): Pair<FragmentActivity, UserFragment> {
        // setup() takes the host through create, start and resume, so its content view exists for
        // the fragment to join.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = UserFragment()
        // commitNow adds the fragment synchronously, so its views are in place when this returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        opened.add(host)
        return host to tab
    }

    /**
     * Reads the current text of the TextView with this id inside the host.
     */
    private fun text(host: FragmentActivity, id: Int) = host.findViewById<TextView>(id).text.toString()

    @Test
    fun userTabShowsTheUserAndGoldKeptFreshAndOpensTheAccountScreens() {
        // Clears the stored phone number, so the tab sees a user not signed in by phone and the
        // head click later opens the sign-in screen.
        SpUtils.getInstance().clearAttr("sp_phone_num")
        val user = deviceUser()
        // Set on the backend record before the tab opens, so its first load must show 120.
        user.gold = 120
        val (host, _) = userTab()
        assertTrue(idleUntil { text(host, R.id.mUserGoldTv) == "120" })
        assertEquals(user.name, text(host, R.id.mUserNameTv))
        // Opening the tab also fills the local MessageStore; the test backend gives two messages
        // and one notice.
        assertTrue(idleUntil { MessageStore.findAllMessages().size == 2 && MessageStore.findAllNotices().size == 1 })
        // Gold earned elsewhere shows when a screen posts "update_user_page".
        user.gold = 150
        EventBus.getDefault().post("update_user_page")
        assertTrue(idleUntil { text(host, R.id.mUserGoldTv) == "150" })
        host.findViewById<View>(R.id.mUserIncomeTv).performClick()
        // nextStartedActivity hands out each started intent once, so every later call in this test
        // sees the next activity started.
        val income = shadowOf(host).nextStartedActivity
        assertEquals(IncomeActivity::class.java.name, income.component!!.className)
        // The gold goes to IncomeActivity as a string extra and must be the refreshed 150, not the
        // first 120.
        assertEquals("150", income.getStringExtra(IncomeActivity.EXTRA_GOLD))
        host.findViewById<View>(R.id.mUserAboutTv).performClick()
        assertEquals(AboutUsActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // Not signed in by phone: the head opens the sign-in; signing in there fills the tab.
        host.findViewById<View>(R.id.mUserHeadLl).performClick()
        assertEquals(LoginOrRegisterActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // Row 0 of the country popup, with the credentials the sign-in test shows saved under
        // country "US".
        val login = signIn(0, "5550100", "secret1")
        // On success the sign-in screen finishes itself.
        assertTrue(idleUntil { login.isFinishing })
        assertTrue(idleUntil { text(host, R.id.mUserNameTv) == "Sam Reader" })
        // UserPrefs.userToken now holds the signed-in account's token; its backend record gives
        // the gold the tab must show after refreshing.
        val account = TestBackend.server!!.userByToken(UserPrefs.userToken!!)!!
        assertTrue(idleUntil { text(host, R.id.mUserGoldTv) == account.gold.toString() })
    }

    @Test
    fun incomeListsWhatReadingPaidAndWithdrawOpensTheGiftCards() {
        val user = deviceUser()
        // One reading reward for each of two news ids, with type 1, so the income list holds
        // exactly two paid reads.
        for (id in listOf("n025", "n026")) {
            api.requestReward(RequestParam.requestRewardParam(id, 1), headers()).blockingFirst()
        }
        // The gold goes in as a string extra, and the header must show it unchanged.
        val intent = Intent(context, IncomeActivity::class.java).putExtra(IncomeActivity.EXTRA_GOLD, user.gold.toString())
        val income = Robolectric.buildActivity(IncomeActivity::class.java, intent).setup().get()
        assertEquals(user.gold.toString(), income.findViewById<TextView>(R.id.mTvGoldNum).text.toString())
        val rv = income.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Two paid reads and the end-of-list row.
        assertTrue(idleUntil { rv.adapter!!.itemCount == 3 && rv.findViewHolderForAdapterPosition(2) != null })
        // Position 0 is one of the paid reads: its description and a "+" prefixed amount are
        // checked.
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Reading reward", row.findViewById<TextView>(R.id.mIncomeDesc).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.mIncomeAmountTv).text.startsWith("+"))
        assertEquals("No more data", rv.findViewHolderForAdapterPosition(2)!!.itemView
            .findViewById<TextView>(R.id.tv_no_more_data).text.toString())
        income.findViewById<View>(R.id.mTvWithdraw).performClick()
        assertEquals(RedeemActivity::class.java.name, shadowOf(income).nextStartedActivity.component!!.className)
    }

    /** Opens the sign-in screen, picks the country at this row of the popup, types and submits. */
    private fun signIn(row: Int, phone: String, password: String): LoginOrRegisterActivity {
        val login = Robolectric.buildActivity(LoginOrRegisterActivity::class.java).setup().get()
        opened.add(login)
        // Tapping the area row opens the country popup that the list below is read from.
        login.findViewById<View>(R.id.mAreaRl).performClick()
        // Waits until Robolectric records the popup window as showing.
        assertTrue(idleUntil { shadowOf(context).latestPopupWindow?.isShowing == true })
        // The popup's content is either the ListView itself or a FrameLayout holding it as its
        // first child; any other shape fails the cast.
        val list = shadowOf(context).latestPopupWindow.contentView.let { (it as? ListView) ?: (it as FrameLayout).getChildAt(0) as ListView }
        // A null view still runs the list's item-click listener for this row and id, as a tap on
        // that row would.
        list.performItemClick(null, row, row.toLong())
        login.findViewById<EditText>(R.id.mEtPhone).setText(phone)
        login.findViewById<EditText>(R.id.mEtPwd).setText(password)
        login.findViewById<View>(R.id.mBtnLogin).performClick()
        return login
    }

    /**
     * True only if a custom toast with this text was shown, with the text in the view whose id is
     * mNormalTv.
     */
    private fun toasted(text: String) = ShadowToast.showedCustomToast(text, R.id.mNormalTv)

    @Test
    fun signingInWithACountrySavesTheSessionOfThatAccount() {
        val login = signIn(0, "5550100", "secret1")
        assertTrue(idleUntil { login.isFinishing })
        // The token saved in the preferences must belong to a backend user whose phone and country
        // match what was typed and picked.
        val user = TestBackend.server!!.userByToken(UserPrefs.userToken!!)!!
        assertEquals("5550100", user.phone)
        assertEquals("US", user.country)
        assertEquals(user.uid, UserPrefs.uid)
        // The password goes to the sign-in only; it is not kept in the preferences.
        assertEquals(null, SpUtils.getInstance().getString("sp_password"))
    }

    @Test
    fun signInIsRefusedForAWrongPasswordOrMissingInput() {
        // Same phone and country as the passing sign-in, so only the password can cause the
        // refusal.
        val login = signIn(0, "5550100", "wrong")
        assertTrue(idleUntil { toasted("Wrong phone number or password") })
        assertTrue(!login.isFinishing)
        assertEquals(null, UserPrefs.getPhoneNum())
        // An empty password is turned down by the screen before any request, so the toast is
        // checked at once, without idleUntil.
        login.findViewById<EditText>(R.id.mEtPwd).setText("")
        login.findViewById<View>(R.id.mBtnLogin).performClick()
        assertTrue(toasted("Please enter your phone number and password"))
        // A fresh screen on which the country popup was never used: filled phone and password
        // alone are not enough.
        val noCountry = Robolectric.buildActivity(LoginOrRegisterActivity::class.java).setup().get()
        noCountry.findViewById<EditText>(R.id.mEtPhone).setText("5550100")
        noCountry.findViewById<EditText>(R.id.mEtPwd).setText("secret1")
        noCountry.findViewById<View>(R.id.mBtnLogin).performClick()
        assertTrue(toasted("Please choose your country or region"))
    }

    @Test
    fun aboutShowsTheVersionAndOpensTermsAndPrivacy() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        // The version label begins with the app name "Headline".
        assertTrue(about.findViewById<TextView>(R.id.mVersionTv).text.startsWith("Headline"))
        about.findViewById<View>(R.id.mUserProtocolTv).performClick()
        val terms = shadowOf(about).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, terms.component!!.className)
        // Terms and privacy both open WebViewActivity and pass the page in the "url" extra.
        assertEquals("https://web.example/eula", terms.getStringExtra("url"))
        about.findViewById<View>(R.id.mUserPrivacy).performClick()
        assertEquals("https://web.example/privacyProtection", shadowOf(about).nextStartedActivity.getStringExtra("url"))
    }
}
