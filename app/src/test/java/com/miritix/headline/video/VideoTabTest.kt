/*
 * Checks the video tab's channel tabs and the channel editor. The signed-in user's three channels
 * become tabs and ViewPager pages; the channel button opens the editor, which lists the user's
 * channels before the others. Tapping a channel moves it to the other group and changes its color,
 * and saving closes the editor and makes the tab reload its titles. It also checks that removing
 * the tab takes its list pages with it and that the editor's close button finishes it.
 */
package com.miritix.headline.video

import android.support.design.widget.TabLayout
import android.view.View
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.news.signIn
import com.miritix.headline.news.host
import com.miritix.headline.news.texts
import com.miritix.headline.news.latestToastTexts
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.video.activity.VideoChannelActivity
import com.miritix.headline.video.fragment.VideoFragment
import com.miritix.headline.widget.channel.ChannelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoTabTest {
    companion object {
        /**
         * The value is discarded; it is read only so that TestBackend is set up before the tests
         * run.
         */
        @BeforeClass @JvmStatic fun startBackend() { TestBackend.baseUrl }
    }

    /**
     * Titles come from each tab's custom view, so a tab without one fails the !!.
     */
    private fun tabTitles(tabs: TabLayout) = (0 until tabs.tabCount).map {
        tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_item_title).text.toString()
    }

    @Test
    fun theTabShowsTheUsersChannelsAndTheEditorsSaveChangesThem() {
        signIn()
        val fragment = host(VideoFragment())
        val tabs = fragment.view!!.findViewById<TabLayout>(R.id.mVideoTabLayout)
        // Waits until the user's channels have loaded as tabs.
        assertTrue(idleUntil { tabs.tabCount == 3 })
        assertEquals(listOf("Funny", "Sports", "Music"), tabTitles(tabs))
        assertEquals(3, fragment.view!!.findViewById<android.support.v4.view.ViewPager>(R.id.mVideoViewPager).adapter!!.count)

        // The channel button opens the editor with the current channels.
        fragment.view!!.findViewById<View>(R.id.mChannelLl).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(VideoChannelActivity::class.java.name, intent.component!!.className)
        // Built from the very intent the tab started, so the editor gets the channel list exactly
        // as the tab sent it.
        val editor = Robolectric.buildActivity(VideoChannelActivity::class.java, intent).setup().get()
        val channelView = editor.findViewById<ChannelView>(R.id.mChannelView)
        // Travel is not one of the user's channels, so seeing it means the other channels have
        // loaded too.
        assertTrue(idleUntil { texts(channelView).contains("Travel") })
        // Mine first, then the others.
        assertTrue(texts(channelView).indexOf("Music") < texts(channelView).indexOf("Travel"))

        // "Sports" leaves my channels, "Travel" joins them, then save.
        for (name in listOf("Sports", "Travel")) {
            // A copy of the texts taken before the tap; each tap must change them.
            val before = texts(channelView)
            // viewWithText throws an AssertionError if no TextView shows this name.
            viewWithText(channelView, name).performClick()
            assertTrue(idleUntil { texts(channelView) != before })
        }
        // each takes the look of the group it entered
        fun color(name: String) = (viewWithText(channelView, name).background as android.graphics.drawable.GradientDrawable).color!!.defaultColor
        // Sports, now among the others, takes the normal color, and Travel, now one of the user's
        // channels, takes the selected one.
        assertEquals(listOf(editor.getColor(R.color.channel_normal), editor.getColor(R.color.channel_selected)), listOf(color("Sports"), color("Travel")))
        channelView.findViewById<View>(R.id.channel_save).performClick()
        assertTrue(idleUntil { editor.isFinishing })
        assertTrue(latestToastTexts().contains("Saved"))

        // The tab hears the editor's event and reloads the saved channels.
        assertTrue(idleUntil { tabTitles(tabs) == listOf("Funny", "Music", "Travel") })

        // The pages belong to the tab: they go with it.
        val host = fragment.requireFragmentManager()
        // commitNow removes the tab synchronously, so the manager's fragments can be checked right
        // after.
        host.beginTransaction().remove(fragment).commitNow()
        assertTrue(host.fragments.none { it is com.miritix.headline.video.fragment.VideoListFragment })
    }

    @Test
    fun theEditorCloses() {
        // One channel in the "list" extra is enough for the editor to open.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), VideoChannelActivity::class.java)
            .putExtra("list", arrayListOf(com.miritix.headline.video.response.VideoCategoryEntity(11, "Funny")))
        val editor = Robolectric.buildActivity(VideoChannelActivity::class.java, intent).setup().get()
        editor.findViewById<View>(R.id.mCloseIv).performClick()
        assertTrue(editor.isFinishing)
    }
}
