/*
 * Checks the community tabs' lists: which moment type each tab loads, paging to the end, autoplay
 * of a fully visible video, recovery from a failed first load by a pull-up, and pull-to-refresh.
 * Every test hosts a CommunityFragment and finds the visible page among its child fragments. It
 * waits for the list's adapter with idleUntil, then drives the list with layOut and scrollBy. The
 * end of paging and backend errors surface only as toasts, so latestToast and ShadowToast.reset
 * decide when loops stop. Backend routes are swapped through TestBackend.server and put back once
 * the failure has been observed.
 */
package com.miritix.headline.community

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.community.bean.CommunityPageDataBean
import com.miritix.headline.community.fragment.CommunityFragment
import com.miritix.headline.community.fragment.CommunityPageFragment
import cn.jzvd.Jzvd
import android.os.Looper
import android.view.MotionEvent
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommunityFeedTest {
    /**
     * Reads TestBackend.baseUrl before any test, so the backend is in place before the first
     * request.
     */
    companion object { @BeforeClass @JvmStatic fun startBackend() { TestBackend.baseUrl } }

    /**
     * Casts every adapter item to Moment, so the type and id checks below can read them.
     */
    private fun moments(list: RecyclerView) =
        (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.map { it as CommunityPageDataBean.Moment }

    @Test
    fun eachTabLoadsItsTypeAndPages() {
        val fragment = CommunityFragment()
        val activity = hostFragment(fragment)
        val pager = activity.findViewById<ViewPager>(R.id.mCommunityViewpager)
        // page -> moment type shown (0 = every type)
        for ((page, type) in listOf(0 to 0, 1 to 1, 2 to 3, 3 to 2)) {
            pager.currentItem = page
            idleUntil()
            // Requiring both the visible hint and isAdded picks the attached page just selected,
            // not a neighbour the pager keeps around.
            val root = fragment.childFragmentManager.fragments.first { it.userVisibleHint && it.isAdded }.view!!
            root.layOut()
            val list = root.findViewById<RecyclerView>(R.id.mRecyclerView)
            assertTrue("page $page loads", idleUntil { list.count() == 3 })
            // A 150 px height makes three rows overflow, so the list can scroll and reach its end.
            list.layOut(150)
            // scrolling to the end loads the next page, until the last says so
            ShadowToast.reset()
            while (latestToast() != "No more data") {
                val before = list.count()
                list.scrollBy(0, 100000)
                // Each scroll must either add rows or raise a toast, otherwise this page's paging
                // has stalled.
                assertTrue("page $page pages on", idleUntil { list.count() > before || latestToast() != null })
                list.layOut(150)
            }
            assertTrue(list.count() > 3)
            // If the number of rows equals the number of distinct mids, no moment came twice
            // across pages.
            assertEquals(list.count(), moments(list).map { it.mid }.distinct().size)
            // Page 0 shows every type, so only the other tabs check the type of each moment.
            if (type != 0) assertTrue(moments(list).all { it.type == type })
        }
        // the tab titles are the custom tab views
        val tab = activity.findViewById<android.support.design.widget.TabLayout>(R.id.mCommunityTablayout).getTabAt(1)!!
        // The tab title is read from the custom view's text, not from the tab's own text.
        assertEquals("Video", tab.customView!!.findViewById<TextView>(R.id.tv_tab_item).text.toString())
    }

    @Test
    fun theVideoWhollyOnScreenPlays() {
        val fragment = CommunityFragment()
        // Selects pager page 1, the tab whose custom title is checked as "Video" in the previous
        // test.
        hostFragment(fragment).findViewById<ViewPager>(R.id.mCommunityViewpager).currentItem = 1
        idleUntil()
        val page = fragment.childFragmentManager.fragments.first { it.userVisibleHint && it.isAdded } as CommunityPageFragment
        val list = page.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        assertTrue(idleUntil { list.count() == 3 })
        // a frame lays the list out in the window
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // row 0 cut off, row 1 whole on screen at the list's end
        list.scrollBy(0, list.getChildAt(0).height + list.getChildAt(1).height - list.height)
        page.onPageShown()
        // Calling onPageShown leaves the player in row 1, the one wholly on screen, in the
        // preparing state.
        assertEquals(Jzvd.STATE_PREPARING, list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<Jzvd>(R.id.videoView).state)
    }

    @Test
    fun aPullUpAfterAFailedFirstPageLoadsIt() {
        val server = TestBackend.server!!
        // The real handler is saved so it can be put back after the failure.
        val kept = server.handler("moment/load")
        server.route("moment/load") { throw IllegalStateException("backend down") }
        ShadowToast.reset()
        val fragment = CommunityFragment()
        hostFragment(fragment)
        val root = fragment.childFragmentManager.fragments.first { it.userVisibleHint }.view!!
        // The thrown error reaches the screen as an "Internal Server Error" toast.
        assertTrue(idleUntil { latestToast() == "Internal Server Error" })
        server.route("moment/load", kept)
        // The looper is run for a second of simulated time before the drag, once the route is
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        root.layOut()
        val layout = root.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout)
        // An upward drag of 400 px: down at y 1000, moves to 900 and then 600, and up at 600.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 1000f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 500f, y, 0))
        }
        assertTrue(idleUntil { root.findViewById<RecyclerView>(R.id.mRecyclerView).count() == 3 })
    }

    @Test
    fun pullToRefreshReloadsTheFirstPage() {
        val fragment = CommunityFragment()
        hostFragment(fragment)
        val root = fragment.childFragmentManager.fragments.first { it.userVisibleHint }.view!!
        val list = root.findViewById<RecyclerView>(R.id.mRecyclerView)
        assertTrue(idleUntil { list.count() == 3 })
        list.layOut(150)
        var inserted = 0
        // The observer adds up inserted items, so the test can tell an append from a full reload.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += itemCount }
        })
        list.scrollBy(0, 100000)
        assertTrue(idleUntil { list.count() == 6 })
        // The second page arrives as three inserted rows, taking the list from 3 to 6.
        assertEquals(3, inserted)
        root.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).autoRefresh()
        // A refresh replaces the list with the first page only, back to three rows.
        assertTrue(idleUntil { list.count() == 3 })
    }
}
