/*
 * Tests the task centre in three tests. The first reaches it from the user tab and checks the
 * once-a-day sign-in reward, the seven-day strip and the gold shown after going back. The second
 * claims a daily task's gold once and checks the refusals. The third follows the screens that each
 * carousel slide, daily step and mission step start. openCentre builds the activity through a
 * controller kept in centres, so @After can take it through pause, stop and destroy. Before
 * returning, it waits until the sign-in strip and three daily tasks have loaded. strip and toasted
 * read the screen through Robolectric shadows, from the canvas's draw description and the list of
 * shown toasts.
 */
package com.miritix.headline.mission

import android.content.Intent
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.config.prefs.UserPrefs
import com.miritix.headline.invite.activity.InviteActivity
import com.miritix.headline.main.activity.MainActivity
import com.miritix.headline.mission.activity.LuckyWheelActivity
import com.miritix.headline.mission.activity.MissionCenterActivity
import com.miritix.headline.mission.activity.PrivateTaskActivity
import com.miritix.headline.mission.adapter.DailyTaskRvAdapter
import com.miritix.headline.mission.adapter.MissionRvAdapter
import com.miritix.headline.user.fragment.UserFragment
import com.miritix.headline.userDetail.activity.EditUserInfoActivity
import com.miritix.headline.util.SpUtils
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MissionCenterTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }

    /**
     * Keeps the host activities built in a test referenced until it ends.
     */
    private val opened = ArrayList<Any>()
    /**
     * Controllers rather than activities, so the lifecycle can be driven to the end after each
     * test.
     */
    private val centres = ArrayList<ActivityController<MissionCenterActivity>>()

    /** Ends the centres opened, which stops their carousel timers. */
    @After
    fun closeCentres() = centres.forEach { it.pause().stop().destroy() }

    /**
     * The intent is null for a plain launch, or is the one the user tab started. The wait requires
     * exactly 3 daily tasks, so the backend's data must match that count or the assert fails.
     */
    private fun openCentre(intent: Intent? = null): MissionCenterActivity {
        val controller = Robolectric.buildActivity(MissionCenterActivity::class.java, intent).setup()
        centres.add(controller)
        val centre = controller.get()
        assertTrue(idleUntil { centre.findViewById<ViewGroup>(R.id.mDailySign).childCount > 0 &&
            centre.findViewById<RecyclerView>(R.id.mDailyTaskRv).adapter!!.itemCount == 3 })
        settle()
        return centre
    }

    /** Runs the frames due, so changed views are laid out. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The days of the sign-in strip as drawn: S signed, D to come, G the gift day. */
    private fun strip(centre: MissionCenterActivity): String {
        // The shadow canvas records what was drawn as text. The regex takes the ic_daily_ names in
        // drawing order and maps each to a letter; for example, day 1 signed, five days to come
        // and the gift day read "SDDDDDG".
        val canvas = Canvas()
        centre.findViewById<ViewGroup>(R.id.mDailySign).getChildAt(0).draw(canvas)
        return Regex("ic_daily_(success|bg|gift)").findAll(shadowOf(canvas).description)
            .joinToString("") { mapOf("success" to "S", "bg" to "D", "gift" to "G")[it.groupValues[1]]!! }
    }

    /** Whether a toast showed [text] in its view [id] (reward toasts in mNewsRewardTv, others in mNormalTv). */
    private fun toasted(id: Int, text: String) =
        shadowOf(RuntimeEnvironment.getApplication()).shownToasts
            .any { it.view?.findViewById<TextView>(id)?.text?.toString() == text }

    @Test
    fun theUserTabOpensTheTaskCentreWhereSigningInPaysOnceADay() {
        val user = signIn("mission-centre-sign-1")
        val gold = user.gold
        // A bare FragmentActivity hosts the user tab. commitNow adds the fragment synchronously,
        // so its views exist before the click.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        opened.add(host)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, UserFragment()).commitNow()
        host.findViewById<View>(R.id.mUserTaskTv).performClick()
        // Built from the intent the tab actually started, so the real navigation is what gets
        // tested.
        val centre = openCentre(shadowOf(host).nextStartedActivity)
        // Opening the centre signs in for the day and pays 10 gold.
        assertTrue(toasted(R.id.mNewsRewardTv, "+10 gold"))
        assertEquals(gold + 10, user.gold)
        assertEquals("SDDDDDG", strip(centre))

        // The same day again: day 1 shows signed and nothing more is paid.
        ShadowToast.reset()
        // The toast list was reset just before this, so the check below sees only toasts from this
        // second opening.
        val again = openCentre()
        assertEquals("SDDDDDG", strip(again))
        assertFalse(toasted(R.id.mNewsRewardTv, "+10 gold"))
        assertEquals(gold + 10, user.gold)

        // Back refreshes the user tab with the gold earned.
        again.onBackPressed()
        assertTrue(again.isFinishing)
        // The tab's gold text updates asynchronously after back, so the test waits for it.
        assertTrue(idleUntil { host.findViewById<TextView>(R.id.mUserGoldTv).text.toString() == "${gold + 10}" })
    }

    @Test
    fun aTasksGoldIsClaimedOnceAndAnUnfinishedTaskPaysNothing() {
        val user = signIn("mission-centre-task-1")
        val centre = openCentre()
        val daily = centre.findViewById<RecyclerView>(R.id.mDailyTaskRv)
        // Looks the holder up on every call, since a refreshed list can rebind the rows.
        fun button(row: Int) = daily.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<Button>(R.id.mDailyActionBtn)
        val gold = user.gold
        // The first row is selected while its gold can be claimed, and is unselected once claimed.
        assertTrue(button(0).isSelected)
        button(0).performClick()
        assertTrue(idleUntil { toasted(R.id.mNewsRewardTv, "+50 gold") })
        assertEquals(gold + 50, user.gold)
        // The list is asked again and the row shows done.
        assertTrue(idleUntil { settle(); !button(0).isSelected && button(0).text.toString() == "已完成" })

        button(0).performClick()
        // A second click on the claimed row is refused, and row 2, not yet finished, is refused
        // too; the gold stays at +50.
        assertTrue(idleUntil { toasted(R.id.mNormalTv, "Already claimed today") })
        button(2).performClick()
        assertTrue(idleUntil { toasted(R.id.mNormalTv, "Finish the task first") })
        assertEquals(gold + 50, user.gold)
    }

    @Test
    fun everyStepAndSlideOpensItsScreenAndTheCarouselTurnsByItself() {
        signIn("mission-centre-jumps-1")
        // The news-page flag starts false, so finding it true after the daily steps shows that the
        // read-news step set it.
        SpUtils.getInstance().putBoolean("sp_is_open_news_page", false)
        SpUtils.getInstance().putInt("sp_user_status", 1)
        val centre = openCentre()
        // Takes each started intent off the queue, so every click is matched to its own intent.
        fun next() = shadowOf(centre).nextStartedActivity

        // Slides, as the carousel turns to each in 3 s steps: invite, a web page, the community page.
        val loop = centre.findViewById<RecyclerView>(R.id.mLoopRv)
        // null stands for the invite slide, which opens an activity rather than a URL. The
        // community URL carries the signed-in uid.
        val urls = listOf(null, "https://guide.example/events", "https://i.app.example/view/community?uid=${UserPrefs.uid}")
        for ((slide, url) in urls.withIndex()) {
            // The carousel scrolls on its own timer; each poll runs 100 ms of frames, so the 3 s
            // turns pass in virtual time.
            assertTrue(idleUntil { settle(); (loop.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == slide })
            loop.findViewHolderForAdapterPosition(slide)!!.itemView.performClick()
            val intent = next()
            if (url == null) assertEquals(InviteActivity::class.java.name, intent.component!!.className)
            else assertEquals(url, intent.getStringExtra("url"))
        }

        // A daily task's steps open under its row: read news (the news page is asked for), spin the wheel.
        val daily = centre.findViewById<RecyclerView>(R.id.mDailyTaskRv)
        for ((row, screen) in listOf(MainActivity::class.java, LuckyWheelActivity::class.java).withIndex()) {
            // Clicking the primary row expands it, with the icon selected; then the first step
            // under it is clicked. Row 0 leads to MainActivity and row 1 to the wheel.
            val holder = daily.findViewHolderForAdapterPosition(row) as DailyTaskRvAdapter.DailyTaskViewHolder
            holder.primaryRl.performClick()
            settle()
            assertTrue(holder.expandIcon.isSelected)
            holder.expandRv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertEquals(screen.name, next().component!!.className)
        }
        assertEquals(true, SpUtils.getInstance().getBoolean("sp_is_open_news_page", false))

        // The mission list's steps: e-task, profile, treasure box, a web page.
        val section = centre.findViewById<RecyclerView>(R.id.mMissionRv).findViewHolderForAdapterPosition(0)
            as MissionRvAdapter.MissionViewHolder
        // Expands the first mission section. Steps 0 to 2 start activities, and step 3 carries its
        // address as the intent's data rather than a url extra.
        section.rootLayout.performClick()
        settle()
        fun step(i: Int): Intent {
            section.expandRv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            return next()
        }
        listOf(PrivateTaskActivity::class.java, EditUserInfoActivity::class.java, InviteActivity::class.java)
            .forEachIndexed { i, screen -> assertEquals(screen.name, step(i).component!!.className) }
        assertEquals(Uri.parse("https://guide.example/earn"), step(3).data)
    }
}
