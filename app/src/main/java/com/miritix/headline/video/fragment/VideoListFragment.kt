/*
 * Shows one category's videos as a paged list with native ads mixed in, inside a pull-to-refresh
 * layout. Loading starts in lazyLoad and in the refresh and load-more listeners, which call the
 * presenter. The presenter reports back through the VideoListView callbacks that rebuild or extend
 * the shared items list the adapter draws. Row anchors, the row count and the no-more-data flag
 * carry state between pages. initViews must run before any result arrives, since mAdapter is set
 * there.
 */
package com.miritix.headline.video.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.ad.admodel.GLNativeADModel
import com.miritix.headline.ad.adhelper.nativeAd.singletonHelper.SingletonGLNativeADHelper as NativeADLoader
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.video.activity.VideoDetailActivity
import com.miritix.headline.video.adapter.VideoPageAdapter
import com.miritix.headline.video.callback.VideoListView
import com.miritix.headline.video.presenter.VideoListPresenter
import com.miritix.headline.video.response.VideoData
import com.miritix.headline.video.viewmodel.VideoEntityVM
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.base_refresh_layout.*

class VideoListFragment : BaseFragment(), VideoListView {
    companion object Factory {
        /**
         * Puts the category id into the arguments, where lazyLoad reads it back under the same
         * "catId" key.
         */
        fun newInstance(catId: Int): VideoListFragment {
            val bundle = Bundle().apply {
                putInt("catId", catId)
            }
            return VideoListFragment().apply { arguments = bundle }
        }
    }

    override fun createPresenter(): BasePresenter<*> = VideoListPresenter(requireContext())
    private var categoryId: Int = 0
    private lateinit var mAdapter: VideoPageAdapter
    private val items: MutableList<VideoEntityVM> = arrayListOf()
    // Holds a load-more page only while onLoadMoreSuccess builds it, and is null at all other
    // times.
    private var pendingItems: ArrayList<VideoEntityVM>? = null
    // Set when the last page arrives; the load-more listener reads it on the next pull and shows
    // the end footer then.
    private var noMoreData = false
    // Counts video and ad rows only, never the end footer, and is the position where the next page
    // is inserted.
    private var itemCount = 0
    // Both ids stay empty until a first page arrives; firstVideoId anchors the first-page requests
    // and lastVideoId anchors load-more.
    private var firstVideoId = ""
    private var lastVideoId = ""

    override fun lazyLoad() {
        // The !! requires arguments, as newInstance supplies, and throws if the fragment was built
        // without them.
        categoryId = arguments!!.getInt("catId", 0)
        (presenter as VideoListPresenter?)?.loadVideos(categoryId, firstVideoId, 0)
    }

    override fun onRefreshSuccess(result: VideoData) {
        // A fresh first page may page on again, even after an earlier end.
        noMoreData = false
        mBaseRefreshLayout.setEnableLoadMore(true)
        items.clear()
        val videos = result.videos
        videos.forEach {
            val vm = VideoEntityVM()
            vm.entityItem = it
            vm.vmType = 1
            items.add(vm)
        }
        // Integer division: 2 videos give no ads, 7 give 2. takeAds hands out all adCount ads or
        // none, so the loop never reads from an emptied list.
        val adCount = videos.size / 3
        // Uses the same ad key 101 as onLoadMoreSuccess.
        val nativeAdList = NativeADLoader.getInstance().takeAds(101, adCount) as ArrayList<GLNativeADModel>
        val isAd = !nativeAdList.isEmpty()
        if (!nativeAdList.isEmpty()) {
            // one ad after every three videos
            for (i in 0 until adCount) {
                val glADM = nativeAdList[0]
                val vm = VideoEntityVM()
                vm.ad = glADM
                vm.setVmTypeIfAdNotNull()
                // Each insert shifts later rows by one, so 3 + i * 4 counts ads already placed: 6
                // videos give ads at 3 and 7, for 8 rows.
                items.add(3 + i * 4, vm)
                nativeAdList.removeAt(0)
            }
        }
        mAdapter.notifyDataSetChanged()
        mRecyclerView.scrollToPosition(0)

        // Calls first() and last() on videos, so this code expects a non-empty page.
        firstVideoId = videos.first().id
        lastVideoId = videos.last().id

        if (result.isLast) {
            addEndFooter()
            mBaseRefreshLayout.setEnableLoadMore(false)
        }
        // Example: 7 videos with ads give 7 + 2 = 9 rows; any footer added above is left out of
        // the count.
        itemCount = if (isAd) videos.size + adCount else videos.size
    }

    // Builds the new rows apart from items, then appends them so only the new range is announced
    // to the adapter.
    override fun onLoadMoreSuccess(result: VideoData) {
        if (result.isLast) {
            // handled on the next load-more request
            noMoreData = true
        }
        pendingItems = arrayListOf()
        val videos = result.videos
        videos.forEach {
            val vm = VideoEntityVM()
            vm.entityItem = it
            vm.vmType = 1
            pendingItems?.add(vm)
        }
        val adCount = videos.size / 3
        val nativeAdList = NativeADLoader.getInstance().takeAds(101, adCount) as ArrayList<GLNativeADModel>
        val isAd = !nativeAdList.isEmpty()
        if (!nativeAdList.isEmpty()) {
            // one ad after every three videos
            for (i in 0 until adCount) {
                val glADM = nativeAdList[0]
                val vm = VideoEntityVM()
                vm.ad = glADM
                vm.setVmTypeIfAdNotNull()
                pendingItems?.add(3 + i * 4, vm)
                nativeAdList.removeAt(0)
            }
        }
        items.addAll(pendingItems!!)

        // All rows of this page are reported as inserted from the old itemCount on.
        mAdapter.notifyItemRangeInserted(itemCount, pendingItems!!.size)
        pendingItems = null

        lastVideoId = videos.last().id
        itemCount += if (isAd) videos.size + adCount else videos.size
    }

    private fun addEndFooter() {
        // The footer row has type 2 and no video, and it sits after all content rows.
        val vm = VideoEntityVM()
        vm.vmType = 2
        items.add(vm)
        mAdapter.notifyDataSetChanged()
    }

    override fun finishRefresh() {
        mBaseRefreshLayout.finishRefresh()
    }

    override fun finishRefreshDelayed() {
        // Closes the refresh animation after 1500 ms instead of at once.
        mBaseRefreshLayout.finishRefresh(1500)
    }

    override fun finishLoadMoreWithNoMoreData() {
        mBaseRefreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun finishLoadingMore() {
        mBaseRefreshLayout.finishLoadMore()
    }

    override fun showEmptyView() {
        // Checks the current visibility first, so repeat calls leave the view unchanged.
        if (mAdapter.emptyView.visibility == View.GONE) {
            mAdapter.emptyView.visibility = View.VISIBLE
        }
    }

    override fun hideEmptyView() {
        if (mAdapter.emptyView.visibility == View.VISIBLE) {
            mAdapter.emptyView.visibility = View.GONE
        }
    }

    override fun onMainEvent(event: ResultState.ResultEvent) {
        super.onMainEvent(event)
        // On a repeat tap of the video tab, the page the user sees requests its first page again from firstVideoId.
        if (event is ResultState.VideoTabReselectedEvent && userVisibleHint) {
            (presenter as VideoListPresenter?)?.loadVideos(categoryId, firstVideoId, 0)
        }
    }

    override fun initViews() {
        mAdapter = VideoPageAdapter(items)
        mAdapter.setEmptyView(LayoutInflater.from(requireContext()).inflate(R.layout.base_layout_no_data, null))
        mRecyclerView.layoutManager = LinearLayoutManager(requireContext()).apply { orientation = LinearLayoutManager.VERTICAL }
        mRecyclerView.adapter = mAdapter
        mRecyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
            ContextCompat.getDrawable(requireContext(), R.drawable.insert_rv_divider)?.let { setDrawable(it) }
        })
        // The position indexes items directly; only rows that carry an entityItem open the detail
        // screen.
        mAdapter.setOnItemClickListener { _, _, position ->
            val bean = items[position].entityItem
            if (bean != null) {
                startActivity(VideoDetailActivity.createIntent(requireContext(), bean))
            }
        }

        mBaseRefreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // Sends no request once the last page is in: it stops the spinner, appends the footer
            // and turns load-more off.
            if (noMoreData) {
                finishLoadingMore()
                addEndFooter()
                mBaseRefreshLayout.setEnableLoadMore(false)
                return@OnLoadMoreListener
            }

            (presenter as VideoListPresenter?)?.loadVideos(categoryId, lastVideoId, 1)
        })
        mBaseRefreshLayout.setOnRefreshListener(OnRefreshListener {
            (presenter as VideoListPresenter?)?.loadVideos(categoryId, firstVideoId, 0)
        })
    }

    override fun useEventBus() = true
    override fun getLayoutId() = R.layout.base_refresh_layout
}
