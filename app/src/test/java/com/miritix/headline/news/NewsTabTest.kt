/*
 * A Robolectric test of the news tab fragment and the channel editor working together. The tab
 * loads the signed-in user's channels into custom tab views, and its channel button starts
 * NewsChannelActivity. Saving in the editor changes the tabs through an event the fragment
 * receives. tabTitles reads each tab's custom title view, and findText searches a view tree depth
 * first for a TextView with exactly the given text. The test ends by removing the fragment, to
 * check that its list pages go with it.
 */
package com.miritix.headline.news

import android.support.design.widget.TabLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.news.activity.NewsChannelActivity
import com.miritix.headline.news.fragment.NewsFragment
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
class NewsTabTest {
    companion object {
        /**
         * Only the read matters: it runs once before the class's test, and its value is thrown
         * away.
         */
        @BeforeClass @JvmStatic fun startBackend() { TestBackend.baseUrl }
    }

    /**
     * Every tab must have a custom view with a tab_item_title; the !! fails the test otherwise.
     */
    private fun tabTitles(tabs: TabLayout) = (0 until tabs.tabCount).map {
        tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_item_title).text.toString()
    }

    @Test
    fun theTabShowsTheUsersChannelsAndTheEditorsSaveChangesThem() {
        signIn()
        val fragment = host(NewsFragment())
        val tabs = fragment.view!!.findViewById<TabLayout>(R.id.mNewsTabLayout)
        assertTrue(idleUntil { tabs.tabCount == 3 })
        assertEquals(listOf("Top", "World", "Tech"), tabTitles(tabs))
        // The selected tab is drawn larger.
        assertEquals(20f, tabs.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.tab_item_title).textSize, 0.1f)

        // The channel button opens the editor with the current channels.
        fragment.view!!.findViewById<android.view.View>(R.id.mChannelLl).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(NewsChannelActivity::class.java.name, intent.component!!.className)
        // The recorded intent is replayed into a new controller, because Robolectric only records
        // the start and does not launch the activity.
        val editor = Robolectric.buildActivity(NewsChannelActivity::class.java, intent).setup().get()
        val channelView = editor.findViewById<ChannelView>(R.id.mChannelView)
        assertTrue(idleUntil { texts(channelView).contains("Sports") })

        // "Top" is fixed; "World" leaves my channels, "Sports" joins them, then save.
        fun tap(name: String) {
            val before = texts(channelView)
            findText(channelView, name).performClick()
            assertTrue(idleUntil { texts(channelView) != before })
        }
        // This tap does not wait for a change: a fixed channel leaves the texts alone, so tap()
        // would fail here.
        findText(channelView, "Top").performClick()
        Thread.sleep(150)
        idleUntil()
        tap("World")
        tap("Sports")
        channelView.findViewById<android.view.View>(R.id.channel_save).performClick()
        assertTrue(idleUntil { editor.isFinishing })
        assertTrue(latestToastTexts().contains("Saved"))

        // The tab hears the editor's event and reloads the saved channels.
        assertTrue(idleUntil { tabTitles(tabs) == listOf("Top", "Tech", "Sports") })

        // The pages belong to the tab: they go with it.
        val host = fragment.requireFragmentManager()
        // commitNow removes the fragment at once, so the fragment list can be checked on the next
        // line.
        host.beginTransaction().remove(fragment).commitNow()
        assertTrue(host.fragments.none { it is com.miritix.headline.news.fragment.NewsListFragment })
    }

    private fun findText(root: android.view.View, text: String): TextView {
        if (root is TextView && root.text.toString() == text) return root
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) {
            // runCatching swallows the AssertionError from a branch without the text, so the
            // search moves on to the next child.
            val found = runCatching { findText(root.getChildAt(i), text) }.getOrNull()
            if (found != null) return found
        }
        throw AssertionError("no $text")
    }
}
