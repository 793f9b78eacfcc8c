/*
 * Checks the lucky wheel against the backend in two tests. In the first, a draw made after the
 * rewarded ad turns the wheel to a slot: the user's gold must equal that slot's gold, and the
 * reward dialog must show its title. In the second, after ten direct draws in a day the server
 * refuses and the screen hides the draw button. The extension properties look views up by id on
 * every access. openWheel waits for the wheel's config before a test reads it.
 */
package com.miritix.headline.mission

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.ad.reward.singleton.SingletonGLRewardADHelper
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.mission.activity.LuckyWheelActivity
import com.miritix.headline.mission.dialog.RewardDialog
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.widget.luckyWheel.WheelSurfView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class LuckyWheelTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }

    /**
     * Keeps the activities built in a test referenced until it ends.
     */
    private val opened = ArrayList<Any>()

    private val LuckyWheelActivity.mLuckyWheel get() = findViewById<WheelSurfView>(R.id.mLuckyWheel)
    private val LuckyWheelActivity.mLuckyWheelRl get() = findViewById<View>(R.id.mLuckyWheelRl)
    private val LuckyWheelActivity.mLotteryCountTv get() = findViewById<TextView>(R.id.mLotteryCountTv)
    private val LuckyWheelActivity.mOutOfCountTv get() = findViewById<View>(R.id.mOutOfCountTv)

    private fun openWheel(): LuckyWheelActivity {
        val activity = Robolectric.buildActivity(LuckyWheelActivity::class.java).setup().get()
        opened.add(activity)
        // Waits until either the wheel has its config or the activity is finishing; the boolean
        // returned is not checked here.
        idleUntil { activity.mLuckyWheel.config != null || activity.isFinishing }
        return activity
    }

    @Test
    fun aDrawBehindTheAdTurnsToTheDrawnItemAndPaysIt() {
        val user = signIn("wheel-draw-1")
        val wheel = openWheel()
        assertEquals(View.VISIBLE, wheel.mLuckyWheelRl.visibility)
        // A new user has used 0 of the 10 daily draws.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mission_watch_video_to_lottery, 0, 10),
            wheel.mLotteryCountTv.text.toString())

        // Loads the singleton rewarded ad against this activity before the click, so the click has
        // an ad to show.
        SingletonGLRewardADHelper.getInstance().adLoad(wheel)
        idleUntil()
        wheel.mLuckyWheelRl.performClick()
        // the ad closes, the draw is sent, the wheel turns for 4 s, then the reward dialog shows
        var waits = 0
        // Up to 200 rounds, because of the post-increment. Each round moves the looper 500 ms, so
        // up to 100 s of virtual time, which covers the ad, the request and the 4 s turn.
        while (ShadowDialog.getLatestDialog() !is RewardDialog && waits++ < 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }

        // the slot under the pointer: the wheel turns clockwise, slot k sits at k steps clockwise
        val items = TestBackend.server!!.seed().getAsJsonObject("mission").getAsJsonObject("wheel").getAsJsonArray("items")
        val step = 360f / items.size()
        // For example, with 8 items the step is 45°. A rotation of 1530° gives 1530 % 360 = 90,
        // and (360 − 90) / 45 = 6, so slot 6. A rotation that is a whole multiple of 360 gives 360
        // / 45 = 8, which the final modulo wraps to 0.
        val slot = ((360f - wheel.mLuckyWheel.rotation % 360f) / step).roundToInt() % items.size()
        val item = items[slot].asJsonObject
        // A new user starts with no gold, so after one draw the balance equals the item's gold.
        assertEquals(item["gold"].asInt, user.gold)
        val shown = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.reward_result).text.toString()
        // Type 1 items show the reward title with the item's title; every other type shows the ad
        // title.
        val expected = if (item["type"].asInt == 1)
            RuntimeEnvironment.getApplication().getString(R.string.mission_wheel_get_reward_title, item["title"].asString)
        else RuntimeEnvironment.getApplication().getString(R.string.mission_wheel_get_ad_title)
        assertEquals(expected, shown)
        assertTrue(wheel.mLotteryCountTv.text.contains("1 of 10"))
    }

    @Test
    fun withTheDailyDrawsUsedTheButtonGivesWayAndTheServerRefuses() {
        signIn("wheel-draw-2")
        val context = RuntimeEnvironment.getApplication()
        fun draw() = ApiRetrofit.INSTANCE.API.requestLuckyWheelReward(RequestParam.requestLuckyWheelRewardParam(1),
            RequestParamsUtil.getRequestParams(context)).blockingFirst().body()!!
        // Each of the 10 draws returns code 1; the 11th returns 0.
        repeat(10) { assertEquals(1, draw().code) }
        assertEquals(0, draw().code)

        val wheel = openWheel()
        // With the day's draws used up, the draw button is gone and the out-of-draws text shows
        // instead.
        assertEquals(View.GONE, wheel.mLuckyWheelRl.visibility)
        assertEquals(View.VISIBLE, wheel.mOutOfCountTv.visibility)
    }
}
