/*
 * Shows one category's news feed in a pull-to-refresh list and mixes native ads into each page.
 * The presenter from createPresenter is called through loadNews with a news id and a direction
 * flag: 0 for lazy load, refresh and tab reselect, and 1 for load-more. It answers through the
 * NewsListView callbacks here. showRefreshedNews rebuilds mNewsItemData, the list handed to the
 * adapter in initViews, while showMoreNews appends to it. Both keep firstNewsId, lastNewsId and
 * itemCount in step, so later requests and adapter notifications use the right anchors and
 * positions.
 */
package com.miritix.headline.news.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.ad.admodel.GLNativeADModel
import com.miritix.headline.ad.adhelper.nativeAd.singletonHelper.SingletonGLNativeADHelper as NativeADLoader
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.news.activity.NewsDetailActivity
import com.miritix.headline.news.adapter.NewsPageRvAdapter
import com.miritix.headline.news.presenter.NewsListPresenter
import com.miritix.headline.news.response.NewsBean
import com.miritix.headline.news.view.NewsListView
import com.miritix.headline.news.viewModel.NewsBeanEntityVM
import com.miritix.headline.util.SpUtils
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.base_refresh_layout.*

class NewsListFragment : BaseFragment(), NewsListView {
    // Backing list shared with the adapter; it is only changed in place, so the adapter keeps
    // seeing the same instance.
    private val mNewsItemData: MutableList<NewsBeanEntityVM> by lazy { ArrayList<NewsBeanEntityVM>() }
    private lateinit var mAdapter: NewsPageRvAdapter
    // Set by showMoreNews when a page is the last one; the next load-more pull then adds the
    // footer instead of requesting.
    private var lastPageReached = false

    // Count of news and ad rows in the list, not counting the footer; showMoreNews uses it as the
    // start position of inserted rows.
    private var itemCount = 0
    // Read from the arguments in lazyLoad, so it stays -1 until then.
    private var categoryId = -1
    // Anchor ids taken from the latest batches: the first is sent with direction 0 requests and
    // the last with direction 1 requests.
    private var firstNewsId = ""
    private var lastNewsId = ""

    // Scratch list for the batch being built; it is set back to null once its rows are copied into
    // mNewsItemData.
    private var tmpItems: ArrayList<NewsBeanEntityVM>? = null

    override fun createPresenter(): BasePresenter<NewsListView> {
        return NewsListPresenter(requireContext())
    }

    override fun finishRefresh() {
        mBaseRefreshLayout.finishRefresh()
    }

    override fun finishRefreshDelayed() {
        mBaseRefreshLayout.finishRefresh(1500)
    }

    override fun finishLoadMoreWithNoMoreData() {
        mBaseRefreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun finishLoadMore() {
        mBaseRefreshLayout.finishLoadMore()
    }

    override fun showRefreshedNews(result: NewsBean.NewsBeanData) {
        // A refresh replaces the whole list, so earlier pages and any footer are discarded before
        // the new batch is built. A fresh first page may page on again, even after an earlier end.
        lastPageReached = false
        mBaseRefreshLayout.setEnableLoadMore(true)
        mNewsItemData.clear()

        val newsList = result.news
        val count = newsList.size
        tmpItems = ArrayList()

        newsList.forEach {
            val itemVM = NewsBeanEntityVM()
            itemVM.entityItem = it
            tmpItems?.add(itemVM)
        }

        // Example: 10 news items give 3 ad slots, placed at indices 3, 7 and 11 of the 13-row
        // batch, so each ad follows three news items.
        val availableAdsCount = count / 3

        val ads = NativeADLoader.getInstance().takeAds(
            101,
            availableAdsCount
        ) as ArrayList<GLNativeADModel>
        val hasAds = ads.isNotEmpty()

        if (hasAds) {
            // one native ad after every three news items
            for (i in 0 until availableAdsCount) {
                // Each pass takes the head of the list and then removes it, so the ads are used in
                // the order they were returned.
                val ad = ads[0]
                val itemVM = NewsBeanEntityVM()
                itemVM.ad = ad
                itemVM.setVmTypeIfAdNotNull()

                // Each earlier insertion shifts the later news by one row, which is why the stride
                // is 4 and not 3.
                tmpItems?.add(3 + i * 4, itemVM)

                ads.removeAt(0)
            }
        }


        mNewsItemData.addAll(tmpItems!!)
        mAdapter.notifyDataSetChanged()
        tmpItems = null

        // The content above was replaced, so the list jumps back to the top.
        mRecyclerView.scrollToPosition(0)

        // first() and last() require the page to contain at least one news item.
        firstNewsId = newsList.first().newsId
        lastNewsId = newsList.last().newsId


        // When the first page is already the last, the footer is shown at once and load-more is
        // turned off.
        if (result.isLast) {
            addFooter()

            mBaseRefreshLayout.setEnableLoadMore(false)
        }

        // The footer is left out of this count. With ads it is the news count plus the number of
        // ad slots.
        itemCount = if (hasAds) newsList.size + availableAdsCount else newsList.size

    }

    override fun showMoreNews(result: NewsBean.NewsBeanData) {
        // This only marks the end; the footer and the disabling of load-more wait for the next
        // load-more pull.
        if (result.isLast) lastPageReached = true

        val newsList = result.news
        val count = newsList.size
        tmpItems = ArrayList()

        newsList.forEach {
            val itemVM = NewsBeanEntityVM()
            itemVM.entityItem = it
            tmpItems?.add(itemVM)
        }

        val availableAdsCount = count / 3

        val ads = NativeADLoader.getInstance().takeAds(
            101,
            availableAdsCount
        ) as ArrayList<GLNativeADModel>

        val hasAds = ads.isNotEmpty()

        if (hasAds) {
            // one native ad after every three news items
            for (i in 0 until availableAdsCount) {
                val ad = ads[0]
                val itemVM = NewsBeanEntityVM()
                itemVM.ad = ad
                itemVM.setVmTypeIfAdNotNull()

                tmpItems?.add(3 + i * 4, itemVM)

                ads.removeAt(0)
            }
        }


        // New rows are appended after every existing row, so the ad indices from the loop are
        // offset by itemCount in the adapter, and all the batch's rows are reported from there.
        mNewsItemData.addAll(tmpItems!!)
        mAdapter.notifyItemRangeInserted(itemCount, tmpItems!!.size)
        tmpItems = null

        // Only the tail anchor moves here; firstNewsId stays tied to the refreshed top page.
        lastNewsId = result.news.last().newsId

        itemCount += if (hasAds) result.news.size + availableAdsCount else result.news.size
    }


    private fun addFooter() {
        val footerVM = NewsBeanEntityVM()
        // This row carries no news entity, so the item click listener ignores it.
        footerVM.vmType = 4
        mNewsItemData.add(footerVM)

        mAdapter.notifyDataSetChanged()
    }


    override fun showEmpty() {
        // The view is switched only when its state actually changes, so repeated calls do nothing.
        if (mAdapter.emptyView.visibility == View.GONE) {
            mAdapter.emptyView.visibility = View.VISIBLE
        }
    }

    override fun hideEmpty() {
        if (mAdapter.emptyView.visibility == View.VISIBLE) {
            mAdapter.emptyView.visibility = View.GONE
        }
    }

    override fun lazyLoad() {
        // Requests the first page with direction 0, the same request a pull-to-refresh makes.
        categoryId = arguments!!.getInt("catId", -1)
        (presenter as NewsListPresenter?)?.loadNews(
            categoryId,
            firstNewsId,
            0
        )
    }

    override fun onMainEvent(event: ResultState.ResultEvent) {
        super.onMainEvent(event)

        if (event is ResultState.NewsTabReselectedEvent) {
            // Only the fragment the user can see reacts, so the pages of other categories do not
            // reload.
            if (userVisibleHint) {
                mRecyclerView.scrollToPosition(0)
                (presenter as NewsListPresenter?)?.loadNews(
                    categoryId,
                    firstNewsId,
                    0
                )
            }
        }
    }

    override fun initViews() {
        // The adapter gets mNewsItemData itself, which is why the callbacks change that list and
        // then notify the adapter.
        mAdapter = NewsPageRvAdapter(mNewsItemData)
        val emptyView = LayoutInflater.from(requireContext())
            .inflate(R.layout.base_layout_no_data, null)
        mAdapter.emptyView = emptyView

        val wrapperLayoutManager = LinearLayoutManager(requireContext())
        wrapperLayoutManager.orientation = RecyclerView.VERTICAL
        mRecyclerView.layoutManager = wrapperLayoutManager
        mRecyclerView.adapter = mAdapter

        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        val insertDrawable =
            ContextCompat.getDrawable(requireContext(), R.drawable.insert_rv_divider)
        insertDrawable?.let {
            dividerItemDecoration.setDrawable(insertDrawable)
        }
        mRecyclerView.addItemDecoration(dividerItemDecoration)

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val entity = mNewsItemData[position].entityItem ?: return@setOnItemClickListener
            startActivity(
                NewsDetailActivity.Navigator.createIntent(
                    requireContext(),
                    entity.newsId,
                    entity.title,
                    entity.subTitle
                )
            )

            // Recolours the title of the tapped row at once and stores its read flag, so the row
            // looks read without waiting for a rebind.
            val tvTitle = adapter.getViewByPosition(
                mRecyclerView,
                position,
                R.id.mNewsTitle
            ) as TextView

            tvTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.tab_item_text_color))
            SpUtils.getInstance().setNewsRead(entity.newsId, true)
        }

        mBaseRefreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // After a last page has arrived, this pull closes the load-more state and adds the
            // footer instead of sending a new request.
            if (lastPageReached) {
                finishLoadMore()
                addFooter()
                mBaseRefreshLayout.setEnableLoadMore(false)
            } else {
                (presenter as NewsListPresenter?)?.loadNews(
                    categoryId,
                    lastNewsId,
                    1
                )
            }
        })

        // A pull-to-refresh reloads from the current top anchor with direction 0, and
        // showRefreshedNews then replaces the whole list.
        mBaseRefreshLayout.setOnRefreshListener(OnRefreshListener {
            (presenter as NewsListPresenter?)?.loadNews(
                categoryId,
                firstNewsId,
                0
            )
        })
    }


    override fun useEventBus() = true

    override fun getLayoutId() = R.layout.base_refresh_layout


    // Stores catId in the arguments, where lazyLoad reads it back under the same key.
    companion object Factory {
        fun newInstance(catId: Int): NewsListFragment {
            val bundle = Bundle()
            bundle.putInt("catId", catId)
            val fragment = NewsListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
