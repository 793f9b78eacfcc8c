/*
 * Drives the community feed's row actions against the test backend and checks each result twice:
 * once in the list on screen, then again in a freshly built feed read back from the backend. A
 * like needs a session from signIn. Menu actions and reports go through the popup that the row's
 * drop-down opens. The report path also runs through WriteReportActivity, built by hand from the
 * intent the feed started. openFeed must run before mids or any row lookup, because it sets the
 * activity field and returns the laid-out list.
 */
package com.miritix.headline.community

import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.community.activity.WriteReportActivity
import com.miritix.headline.community.bean.CommunityPageDataBean
import com.miritix.headline.community.fragment.CommunityFragment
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
class CommunityFeedActionsTest {
    /**
     * Reads TestBackend.baseUrl once before any test in the class, so whatever that read sets up
     * is done before a feed loads.
     */
    companion object { @BeforeClass @JvmStatic fun startBackend() { TestBackend.baseUrl } }

    private lateinit var activity: android.app.Activity

    /** The recommend page, loaded and laid out. */
    private fun openFeed(): RecyclerView {
        val fragment = CommunityFragment()
        activity = hostFragment(fragment)
        // Takes the first child fragment whose user-visible hint is set, the page on screen; the
        // not-null assertion throws if that page has no view yet.
        val root = fragment.childFragmentManager.fragments.first { it.userVisibleHint }.view!!
        val list = root.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Waits for the first page's three rows; the assertion fails if idleUntil reports false.
        assertTrue(idleUntil { list.count() == 3 })
        // Without a layout pass the list has no children, and findViewHolderForAdapterPosition
        // would return null.
        list.layOut()
        return list
    }

    /**
     * Each adapter item is cast to Moment, so any other item type would throw here.
     */
    private fun mids(list: RecyclerView) =
        (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as CommunityPageDataBean.Moment).mid }

    @Test
    fun likeIsCountedStoredAndShown() {
        // Without uid 7 and user status 1 in the prefs, the like would not go through as a
        // signed-in user.
        signIn()
        var list = openFeed()
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The item is read before the click, so count is the pre-like value; the not-null
        // assertion requires likeCount to be present.
        val before = (list.adapter as BaseQuickAdapter<*, *>).data[0] as CommunityPageDataBean.Moment
        val count = before.likeCount!!
        row.findViewById<android.view.View>(R.id.rl_like).performClick()
        idleUntil()
        // The row's own count text moves by one, for example 12 becomes "13".
        assertEquals("${count + 1}", row.findViewById<TextView>(R.id.tv_like_num).text.toString())
        // a fresh feed reads the like back from the backend
        list = openFeed()
        val after = (list.adapter as BaseQuickAdapter<*, *>).data[0] as CommunityPageDataBean.Moment
        assertTrue(after.isLike)
        assertEquals(count + 1, after.likeCount)
    }

    @Test
    fun menuActionsRemoveTheRowForGood() {
        var list = openFeed()
        val hidden = ArrayList<String?>()
        // Each pass acts on whatever row is now at position 0, so the three menu tags each remove
        // a different moment, and every removed mid is recorded.
        for (tag in listOf("1", "3", "4")) {
            val gone = mids(list)[0]
            hidden.add(gone)
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.img_drop_down).performClick()
            // The menu is the app's most recent popup window, which is the one the drop-down click
            // just opened.
            val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            menu.findViewWithTag<TextView>(tag).performClick()
            assertTrue(idleUntil { !mids(list).contains(gone) })
            // After the removal the rows must be laid out again, or the next pass finds no holder
            // at position 0.
            list.layOut()
        }
        // the backend stored each: a fresh feed leaves all three out
        list = openFeed()
        assertTrue(mids(list).none { it in hidden })
    }

    @Test
    fun reportFromTheMenuSendsAndDropsTheRow() {
        val list = openFeed()
        // Row 1 is used here instead of row 0, so the removal is checked at a position other than
        // the first.
        val gone = mids(list)[1]
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.img_drop_down).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<TextView>(R.id.tv_report).performClick()
        // The report screen is started from the feed's host activity, so its intent is taken from
        // that activity's shadow.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WriteReportActivity::class.java.name, intent.component!!.className)
        // The activity is built from the started intent, so it receives whatever extras the feed
        // put on it.
        val report = Robolectric.buildActivity(WriteReportActivity::class.java, intent).setup().get()
        val reasons = report.findViewById<RecyclerView>(R.id.reportRecycler)
        reasons.layOut()
        // The reasons list must be laid out before the holder at position 3 exists to be tapped.
        reasons.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        report.findViewById<EditText>(R.id.edt_report_content).setText("made up")
        report.findViewById<android.view.View>(R.id.btn_report).performClick()
        // Pressing submit makes the report screen finish itself, and the feed then drops the row
        // asynchronously.
        assertTrue(report.isFinishing)
        assertTrue(idleUntil { !mids(list).contains(gone) })
        // the backend stored it: a fresh feed leaves the reported moment out
        assertFalse(mids(openFeed()).contains(gone))
    }
}
