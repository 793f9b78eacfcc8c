package com.miritix.headline.community

import android.support.v7.widget.RecyclerView
import android.widget.EditText
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.community.activity.UserFollowListActivity
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.util.RequestParamsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Picking a followed user for an @: the list pages, the search answers, a tap returns the user. */
@RunWith(RobolectricTestRunner::class)
class UserFollowListTest {
    companion object { @BeforeClass @JvmStatic fun startBackend() { TestBackend.baseUrl } }

    // the prefs outlive the test (SpUtils keeps the first instance): drop the session
    @org.junit.After
    fun signOut() {
        com.miritix.headline.util.SpUtils.instance.sharedPreferences!!.edit().clear().commit()
    }

    @Test
    fun followedUsersPageSearchAndReturnThePick() {
        com.miritix.headline.news.signIn()
        signIn()
        val app = RuntimeEnvironment.getApplication()
        // a fifth user makes the second page two users long; one user has no icon
        val users = TestBackend.server!!.seed().getAsJsonObject("community").getAsJsonArray("users")
        // A copy of the fourth user with a new uid makes five users; with three users to a page,
        // the pages hold 3 and 2.
        users.add(users[3].asJsonObject.deepCopy().apply { addProperty("uid", 9005); addProperty("name", "Eli Moss") })
        // Exercises the row of a user without an icon.
        users[1].asJsonObject.remove("icon")
        // Follows all five through the backend as the signed-in user, so the list has them before
        // the screen opens.
        for (uid in 9001..9005) {
            ApiRetrofit.INSTANCE.API.followUser(RequestParam.requestFollowUserParam(uid, 1), RequestParamsUtil().getRequestParams(app)).blockingFirst()
        }
        val controller = Robolectric.buildActivity(UserFollowListActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        // Counts rows added after the first load; 2 shows the second page was appended, not the
        // whole list reloaded.
        var inserted = 0
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += itemCount }
        })
        assertTrue(idleUntil { list.count() == 3 })
        list.layOut()
        assertTrue(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.widget.TextView>(R.id.tv_user_fans_num).text.matches(Regex("\\d+ fans")))
        // the first load's refresh ends 1.5 s later; till then no load-more starts
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        list.layOut(150)
        list.scrollBy(0, 100000)
        // the second page holds the fourth and fifth users, then the end row
        assertTrue(idleUntil { list.count() == 6 })
        assertEquals(2, inserted)

        // the app bar is back where it was once the search closes
        val bar = activity.findViewById<android.view.View>(R.id.app_bar_user_follow)
        // Taken before the search opens, to compare once it closes.
        val top = bar.top
        activity.findViewById<android.view.View>(R.id.rl_follow_search).performClick()
        activity.findViewById<android.view.View>(R.id.bt_search_cancel).performClick()
        assertEquals(top, bar.top)
        activity.findViewById<android.view.View>(R.id.rl_follow_search).performClick()
        activity.findViewById<EditText>(R.id.et_view_stub_search).setText("mila")
        val found = activity.findViewById<RecyclerView>(R.id.search_recycler)
        assertTrue(idleUntil { found.count() == 1 })
        found.layOut()
        found.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val result = shadowOf(activity)
        // The screen hands back the pick with result code 99 and the user's name and uid as
        // strings.
        assertEquals(99, result.resultCode)
        assertEquals("Mila Hart", result.resultIntent.getStringExtra("USER_FOLLOW_LIST_ITEM_NAME"))
        assertEquals("9001", result.resultIntent.getStringExtra("USER_FOLLOW_LIST_ITEM_UID"))
        // Puts the shared seed back for later tests: the added user goes and the second user has
        // an icon key again.
        users.remove(4)
        users[1].asJsonObject.addProperty("icon", "")
    }
}
