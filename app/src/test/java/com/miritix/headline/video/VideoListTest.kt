/*
 * Tests the paged video list of one channel: the first page, where ads sit, opening a video,
 * loading further pages up to the footer, and reloading by a tab reselect and by pull to refresh,
 * plus the empty view of a channel with no videos. The fragment is hosted with the news package's
 * helper, rows are read straight from the BaseQuickAdapter's data, and load-more is started by
 * calling the refresh layout's own listener through reflection.
 */
package com.miritix.headline.video

import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.news.host
import com.miritix.headline.news.texts
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.video.activity.VideoDetailActivity
import com.miritix.headline.video.fragment.VideoListFragment
import com.miritix.headline.video.response.VideoEntity
import com.miritix.headline.video.viewmodel.VideoEntityVM
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoListTest {
    companion object {
        /**
         * The value is discarded; it is read only so that TestBackend is set up before the tests
         * run.
         */
        @BeforeClass @JvmStatic fun startBackend() { TestBackend.baseUrl }
    }

    /**
     * Generic types are erased at run time, so the cast only fixes the row type for the caller;
     * the suppression silences the unchecked warning.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rows(f: VideoListFragment) =
        (f.view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<VideoEntityVM, *>).data

    /**
     * Rows with no entityItem, such as ads, are skipped, so the list counts videos only.
     */
    private fun titles(f: VideoListFragment) = rows(f).mapNotNull { it.entityItem?.title }

    /** The refresh layout's load-more, as a pull-up past the list's end starts it. */
    private fun loadMore(layout: SmartRefreshLayout) =
        (SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }
            .get(layout) as OnLoadMoreListener).onLoadMore(layout)

    @Test
    fun theListPagesReachesItsFooterAndOpensAVideo() {
        // The hint is set before hosting, as a visible tab would have it.
        val f = host(VideoListFragment.newInstance(11).apply { userVisibleHint = true })
        val layout = f.view!!.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout)
        val list = f.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The first page holds six videos.
        assertTrue(idleUntil { titles(f).size == 6 })
        assertEquals("Cat meets a cucumber", titles(f)[0])
        // Ads, when there are any, follow every three videos.
        assertTrue(rows(f).withIndex().filter { it.value.entityItem == null }.all { it.index % 4 == 3 })

        // A tap opens the video screen with that video.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, started.component!!.className)
        assertEquals("v001", (started.getSerializableExtra("data") as VideoEntity).id)

        // The adapter hears of every row the next page adds.
        val before = rows(f).size
        // Summed from onItemRangeInserted; it must equal the growth of the data list, so every
        // added row was reported.
        var inserted = 0
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += itemCount }
        })
        loadMore(layout)
        // The second page adds three videos, nine in all.
        assertTrue(idleUntil { titles(f).size == 9 })
        assertEquals("Puppy finds the snow", titles(f).last())
        assertEquals(rows(f).size - before, inserted)
        // The page after the last one shows the footer instead of asking again.
        loadMore(layout)
        // Checked at once, with no wait: the footer row, of item type 2, is added without a
        // request.
        assertEquals(2, rows(f).last().itemType)
        list.scrollToPosition(rows(f).size - 1)
        // Its result is not checked; the call only gives the last row time to be bound.
        idleUntil { list.findViewHolderForAdapterPosition(rows(f).size - 1) != null }
        // The footer shows exactly the common no-more-data string and no other text.
        assertEquals(listOf(RuntimeEnvironment.getApplication().getString(R.string.common_no_more_data)), texts(list.findViewHolderForAdapterPosition(rows(f).size - 1)!!.itemView))

        // A repeat tap on the video tab reloads the first page; so does pull to refresh.
        EventBus.getDefault().post(ResultState.VideoTabReselectedEvent())
        assertTrue(idleUntil { titles(f).size == 6 && titles(f)[0] == "Cat meets a cucumber" })
        // autoRefresh starts a refresh as a pull would; the wait ends once it has finished and the
        // first six are back.
        layout.autoRefresh()
        assertTrue(idleUntil { !layout.isRefreshing && titles(f).size == 6 })
        // after a refresh the list pages on again
        loadMore(layout)
        assertTrue(idleUntil { titles(f).size == 9 })
    }

    @Test
    fun aChannelWithoutVideosShowsTheEmptyView() {
        // Channel 99 has no videos on the test backend.
        val f = host(VideoListFragment.newInstance(99).apply { userVisibleHint = true })
        @Suppress("UNCHECKED_CAST")
        val adapter = f.view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<VideoEntityVM, *>
        // itemCount is 1 because the empty view counts as a row, while the data list stays empty.
        assertTrue(idleUntil { adapter.emptyView.visibility == android.view.View.VISIBLE && adapter.itemCount == 1 })
        assertTrue(rows(f).isEmpty())
    }
}
