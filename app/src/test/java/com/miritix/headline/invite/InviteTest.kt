package com.miritix.headline.invite

import android.Manifest
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.telephony.TelephonyManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.config.session.SessionWriter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.invite.activity.ApprenticeActivity
import com.miritix.headline.invite.activity.InviteActivity
import com.miritix.headline.invite.fragment.ApprenticeFragment
import com.miritix.headline.invite.fragment.InviteFragment
import android.support.v7.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.miritix.headline.server.BackendServer
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.SpUtils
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

@RunWith(RobolectricTestRunner::class)
class InviteTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val server: BackendServer get() = TestBackend.server!!

    /** Signs in as the user of this device id (a new device gives a new user). */
    private fun signIn(device: String): BackendServer.User {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId(device)
        val info = ApiRetrofit.INSTANCE.API.getDeviceCertification(
            RequestParam.requestParamLoginStatus(context), RequestParamsUtil.getRequestParams(context))
            .blockingFirst().body()!!.data!!.userInfo
        SessionWriter.saveUserInfo(info)
        return server.userByToken(info.token)!!
    }

    private fun <F : android.support.v4.app.Fragment> host(fragment: F): F {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idleUntil()
        return fragment
    }

    @Test
    fun friendCodePaysOnceAndLocksUnknownCodeRefused() {
        val friend = signIn("invite-friend-1")
        val me = signIn("invite-me-1")
        val screen = host(InviteFragment()).view!!
        val input = screen.findViewById<EditText>(R.id.mCodeInput)
        val commit = screen.findViewById<TextView>(R.id.mCommitTv)

        // empty code: nothing is sent
        commit.performClick()
        idleUntil()
        assertEquals(0, me.gold)

        // unknown code: refused, still open
        input.performClick()
        input.setText("HL999999")
        commit.performClick()
        idleUntil { false } // the refusal has no view change to wait for: give the reply its time
        assertEquals(0, me.gold)
        assertTrue(input.isEnabled)

        // the friend's code pays once and locks the box
        input.setText("HL${friend.uid}")
        commit.performClick()
        assertTrue(idleUntil { !input.isEnabled })
        assertEquals(500, me.gold)
        assertEquals(100, friend.gold)
        assertFalse(commit.isEnabled)
        assertTrue(SpUtils.getInstance().getBoolean("has_user_been_invited_key", false)!!)

        // a second try is refused by the backend
        val again = ApiRetrofit.INSTANCE.API.requestInviteFriend(
            RequestParam.requestInviteFriendsParam("HL${friend.uid}"), RequestParamsUtil.getRequestParams(context))
            .blockingFirst().body()!!
        assertEquals(0, again.code)
        assertEquals(500, me.gold)
    }

    /** Enters the code for this device's user through the backend (used to make apprentices). */
    private fun enterCode(device: String, code: String, gold: Int) {
        signIn(device).gold = gold
        ApiRetrofit.INSTANCE.API.requestInviteFriend(
            RequestParam.requestInviteFriendsParam(code), RequestParamsUtil.getRequestParams(context)).blockingFirst()
    }

    @Test
    fun inviteScreenShowsOwnCodeAndNotices() {
        val me = signIn("invite-info-1")
        enterCode("invite-info-a", "HL${me.uid}", 0)
        signIn("invite-info-1")
        val screen = Robolectric.buildActivity(InviteActivity::class.java).setup().get()
        val code = screen.findViewById<TextView>(R.id.mInvitationCode)
        assertTrue(idleUntil { code.text.toString() == "HL${me.uid}" })
        assertEquals("1", screen.findViewById<TextView>(R.id.mInviteSuccessTv).text.toString())
        assertEquals("100", screen.findViewById<TextView>(R.id.mCommissionCoinTv).text.toString())
        assertEquals(context.getString(R.string.invite_open_reward_box),
            screen.findViewById<TextView>(R.id.reward_box_footer).text.toString())
        assertEquals(2, screen.findViewById<android.view.ViewGroup>(R.id.mTextBannerView).childCount)
    }

    @Test
    fun apprenticeListPages() {
        val master = signIn("invite-rank-1")
        // each apprentice also gets the 500 gold reward for the code
        listOf(1500, 1200, 1100).forEachIndexed { i, gold -> enterCode("invite-rank-a$i", "HL${master.uid}", gold) }
        enterCode("invite-rank-b", "HL${master.uid}", 10)
        signIn("invite-rank-1")
        val screen = Robolectric.buildActivity(ApprenticeActivity::class.java).setup().get()
        val fragment = screen.supportFragmentManager.fragments.first { it is ApprenticeFragment } as ApprenticeFragment
        val rv = fragment.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        assertTrue(idleUntil { rv.adapter!!.itemCount == 2 })
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        fragment.RefreshListener().onLoadMore(fragment.view!!.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout))
        assertTrue(idleUntil { rv.adapter!!.itemCount == 3 })
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        assertEquals("1600", rv.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.mRankCoin).text.toString())
    }
}
