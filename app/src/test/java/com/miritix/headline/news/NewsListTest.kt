/*
 * Robolectric tests of the channel news list fragment and its adapter, run against the test
 * backend. page() builds a NewsListFragment for a category, marks it as the page the user sees and
 * hosts it in a plain activity. rows() reads the quick adapter's own data list, and titles() keeps
 * only rows that carry an article, so ad rows drop out of counts. Paging is driven by calling
 * SmartRefreshLayout's private load-more listener through reflection. Refresh is driven through
 * autoRefresh and through a tab-reselect event posted on EventBus. Category 99 is the channel the
 * backend gives no news for.
 */
package com.miritix.headline.news

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.news.activity.NewsDetailActivity
import com.miritix.headline.news.adapter.NewsPageRvAdapter
import com.miritix.headline.news.fragment.NewsListFragment
import com.miritix.headline.news.response.NewsBean
import com.miritix.headline.news.viewModel.NewsBeanEntityVM
import com.miritix.headline.util.SpUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsListTest {
    companion object {
        /**
         * Only the read matters: it runs once before any test in this class, and its value is
         * thrown away.
         */
        @BeforeClass @JvmStatic fun startBackend() { TestBackend.baseUrl }
    }

    private fun page(catId: Int): NewsListFragment =
        host(NewsListFragment.Factory.newInstance(catId).apply { userVisibleHint = true })

    @Suppress("UNCHECKED_CAST")
    private fun rows(f: NewsListFragment) =
        (f.view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as com.chad.library.adapter.base.BaseQuickAdapter<NewsBeanEntityVM, *>).data

    /**
     * entityItem is null for ad rows, so only articles are counted: six articles with two ads make
     * eight rows but six titles.
     */
    private fun titles(f: NewsListFragment) = rows(f).mapNotNull { it.entityItem?.title }

    /** The refresh layout's load-more, as a pull-up past the list's end starts it. */
    private fun loadMore(layout: SmartRefreshLayout) =
        (SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }
            .get(layout) as OnLoadMoreListener).onLoadMore(layout)

    @Test
    fun theListPagesRefreshesAndReachesItsFooter() {
        val f = page(1)
        val layout = f.view!!.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout)
        assertTrue(idleUntil { titles(f).size == 6 })
        assertEquals("City opens new riverside park", titles(f)[0])
        // One native ad after every three items.
        assertTrue(rows(f).withIndex().filter { it.value.entityItem == null }.all { it.index % 4 == 3 })

        // The adapter hears of every row the next page adds.
        val before = rows(f).size
        var inserted = 0
        // The observer only adds up inserted counts. If the adapter reported a whole-list change
        // instead of range inserts, inserted would stay 0 and the check below would fail.
        f.view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += itemCount }
        })
        loadMore(layout)
        assertTrue(idleUntil { titles(f).size == 9 })
        assertEquals("Museum shows early photographs", titles(f).last())
        assertEquals(rows(f).size - before, inserted)
        // The page after the last one shows the footer instead of asking again.
        loadMore(layout)
        // No wait comes before this check, so the footer, item type 4, must be appended during the
        // loadMore call itself.
        assertEquals(4, rows(f).last().itemType)
        val list = f.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        list.scrollToPosition(rows(f).size - 1)
        // The footer can be off screen, so the list scrolls to it and waits for its holder to
        // bind. This wait's result is not asserted.
        idleUntil { list.findViewHolderForAdapterPosition(rows(f).size - 1) != null }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_no_more_data), texts(list.findViewHolderForAdapterPosition(rows(f).size - 1)!!.itemView)[0])

        // A repeat tap on the news tab scrolls up and reloads the first page.
        EventBus.getDefault().post(ResultState.NewsTabReselectedEvent())
        // Both conditions must hold: back to the six first-page articles, and no footer at the
        // end.
        assertTrue(idleUntil { titles(f).size == 6 && rows(f).last().itemType != 4 })

        // Pull to refresh loads the first page again.
        layout.autoRefresh()
        assertTrue(idleUntil { !layout.isRefreshing && titles(f).size == 6 })
        // after a refresh the list pages on again
        assertTrue(SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore").apply { isAccessible = true }.getBoolean(layout))
        loadMore(layout)
        assertTrue(idleUntil { titles(f).size == 9 })
    }

    @Test
    fun aRecycledRowShowsNoCoverOfTheArticleBefore() {
        // Builds an article with the given number of cover images; its id and title come from that
        // count.
        fun article(covers: Int) = NewsBeanEntityVM().apply { entityItem = NewsBean.NewsBeanEntity("m$covers", "Covers $covers",
            images = (1..covers).map { NewsBean.NewsImages("https://www.example.com/m$it.jpg", false) }) }
        val adapter = NewsPageRvAdapter(mutableListOf(article(3), article(2)))
        // page(99) only supplies a themed context, and the list gives the adapter a parent to
        // create rows in.
        val list = RecyclerView(page(99).requireContext()).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        // One holder is created for position 0's type and bound twice, as a recycled row would be.
        val row = adapter.createViewHolder(list, adapter.getItemViewType(0))
        adapter.bindViewHolder(row, 0)
        val cover3 = row.itemView.findViewById<ImageView>(R.id.mMultiNewsCover3)
        assertNotNull(cover3.drawable)
        // The row now shows a two-image article: its third cover stays empty.
        adapter.bindViewHolder(row, 1)
        // A null drawable shows the third ImageView was cleared when the row was bound again,
        // instead of keeping the earlier article's image.
        assertNull(cover3.drawable)
    }

    @Test
    fun aTapOpensTheArticleAndMarksItsTitleRead() {
        val f = page(2)
        assertTrue(idleUntil { titles(f).isNotEmpty() })
        val list = f.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, intent.component!!.className)
        val first = rows(f)[0].entityItem!!
        assertEquals(first.newsId, intent.getStringExtra("newsId"))
        assertEquals(first.title, intent.getStringExtra("title"))
        // The tap stores the read mark in SpUtils, and the title changes to the tab item text
        // colour at the same time.
        assertEquals(true, SpUtils.getInstance().isNewsRead(first.newsId))
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.tab_item_text_color),
            row.findViewById<TextView>(R.id.mNewsTitle).currentTextColor)
    }

    @Test
    fun aChannelWithoutNewsShowsTheEmptyView() {
        val f = page(99)
        val list = f.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        // A single laid-out item on this channel is the empty view, not an article row.
        assertTrue(idleUntil { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null })
        assertEquals(listOf("No data"), texts(list.findViewHolderForAdapterPosition(0)!!.itemView))
    }
}
