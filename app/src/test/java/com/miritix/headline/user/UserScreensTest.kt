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
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.wallet.activity.RedeemActivity
import org.robolectric.RuntimeEnvironment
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

    private val context = RuntimeEnvironment.getApplication()
    private val api get() = ApiRetrofit.INSTANCE.API
    private fun headers() = RequestParamsUtil.getRequestParams(context)

    /** Signs the device's user in as the app does; gives its backend record. */
    private fun deviceUser(): BackendServer.User {
        val info = api.getDeviceCertification(RequestParam.requestParamLoginStatus(context), headers())
            .blockingFirst().body()!!.data!!.userInfo
        SessionWriter.saveUserInfo(info)
        return TestBackend.server!!.userByToken(info.token)!!
    }

    @Test
    fun incomeListsWhatReadingPaidAndWithdrawOpensTheGiftCards() {
        val user = deviceUser()
        for (id in listOf("n001", "n002")) {
            api.requestReward(RequestParam.requestRewardParam(id, 1), headers()).blockingFirst()
        }
        val intent = Intent(context, IncomeActivity::class.java).putExtra(IncomeActivity.EXTRA_GOLD, user.gold.toString())
        val income = Robolectric.buildActivity(IncomeActivity::class.java, intent).setup().get()
        assertEquals(user.gold.toString(), income.findViewById<TextView>(R.id.mTvGoldNum).text.toString())
        val rv = income.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Two paid reads and the end-of-list row.
        assertTrue(idleUntil { rv.adapter!!.itemCount == 3 && rv.findViewHolderForAdapterPosition(2) != null })
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Reading reward", row.findViewById<TextView>(R.id.mIncomeDesc).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.mIncomeAmountTv).text.startsWith("+"))
        assertEquals("No more data", rv.findViewHolderForAdapterPosition(2)!!.itemView
            .findViewById<TextView>(R.id.tv_no_more_data).text.toString())
        income.findViewById<View>(R.id.mTvWithdraw).performClick()
        assertEquals(RedeemActivity::class.java.name, shadowOf(income).nextStartedActivity.component!!.className)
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
