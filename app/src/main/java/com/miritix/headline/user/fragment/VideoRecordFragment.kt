/*
 * Shows the user's video history as a pull-to-refresh list that pages backwards with a cursor.
 * lazyLoad asks VideoHistoryPresenter for the first page with an empty cursor and type 0, and the
 * load-more listener asks for the next page with lastVideoId and type 1. The presenter answers
 * through the RecordView callbacks: setData for the first page, appendData for later pages, and
 * the refresh, load-more and empty-view toggles. The videos list belongs to the fragment and the
 * adapter reads the same list, so every change is followed by notifyDataSetChanged.
 */
package com.miritix.headline.user.fragment

import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.user.adapter.VideoHistoryRvAdapter
import com.miritix.headline.user.presenter.VideoHistoryPresenter
import com.miritix.headline.user.view.RecordView
import com.miritix.headline.video.activity.VideoDetailActivity
import com.miritix.headline.video.response.VideoData
import com.miritix.headline.video.response.VideoEntity
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.base_refresh_layout.*

class VideoRecordFragment : BaseFragment(), RecordView {

    // The adapter renders this same list, so entries added here (including the end footer) appear
    // after notifyDataSetChanged.
    private val videos: MutableList<VideoEntity> = ArrayList()
    private lateinit var mAdapter: VideoHistoryRvAdapter
    // This is the paging cursor. It starts empty for the first request and then holds the id of
    // the oldest loaded video.
    private var lastVideoId: String = ""
    // appendData sets this flag, but it does not add the footer. The footer is only added the next
    // time the user triggers load more.
    private var lastPageReached = false

    override fun createPresenter(): BasePresenter<*> {
        return VideoHistoryPresenter(requireContext())
    }

    // The null-safe cast means no request is made while the presenter is absent.
    override fun lazyLoad() {
        (presenter as VideoHistoryPresenter?)?.loadVideoHistory("", 0)
    }

    override fun stopRefresh() {
        mBaseRefreshLayout.finishRefresh()
    }

    override fun startRefresh() {
        mBaseRefreshLayout.autoRefreshAnimationOnly()
    }

    // New items are inserted at index 0, above anything already in the list. For example, with [a,
    // b] and a result of [c, d], the list becomes [c, d, a, b] and the cursor becomes b's id.
    override fun setData(result: VideoData) {
        videos.addAll(0, result.videos)
        mAdapter.notifyDataSetChanged()
        mRecyclerView.scrollToPosition(0)
        // last() throws on an empty list; the id of the list's final item (the older end, after the
        // prepended batch) is the cursor for the next load-more request.
        lastVideoId = videos.last().id
        // If the first page is already the last one, the footer is added right away and load more
        // is switched off.
        if (result.isLast) {
            addEndFooter()
            mBaseRefreshLayout.setEnableLoadMore(false)
        }
    }

    // Appends the end-of-list item (item type 2) once no more videos can be loaded
    private fun addEndFooter() {
        videos.add(VideoEntity(mType = 2))
        mAdapter.notifyDataSetChanged()
    }

    override fun startLoadMore() {
        mBaseRefreshLayout.autoLoadMoreAnimationOnly()
    }

    override fun stopLoadMore() {
        mBaseRefreshLayout.finishLoadMore()
    }

    // A later page goes to the bottom, and the cursor becomes the id of this page's final video.
    override fun appendData(result: VideoData) {
        if (result.isLast) {
            lastPageReached = true
        }
        videos.addAll(result.videos)
        mAdapter.notifyDataSetChanged()
        lastVideoId = result.videos.last().id
    }

    override fun getLayoutId(): Int = R.layout.base_refresh_layout

    override fun showEmpty() {
        // The visibility is only written when it actually changes. The same applies in hideEmpty.
        if(mAdapter.emptyView.visibility == View.GONE){
            mAdapter.emptyView.visibility = View.VISIBLE
        }
    }

    override fun hideEmpty() {
        if(mAdapter.emptyView.visibility == View.VISIBLE){
            mAdapter.emptyView.visibility = View.GONE
        }
    }

    // mAdapter is lateinit, so setData, appendData and the empty-view methods must not run before
    // this method has run.
    override fun initViews() {
        mBaseRefreshLayout.setEnableRefresh(true)
        mBaseRefreshLayout.setEnableAutoLoadMore(true)

        // This lets load more fire even when a short first page does not fill the screen.
        mBaseRefreshLayout.setEnableLoadMoreWhenContentNotFull(true)

        mAdapter = VideoHistoryRvAdapter(videos)
        mAdapter.setEmptyView(LayoutInflater.from(requireContext()).inflate(R.layout.base_layout_no_data, null))
        mRecyclerView.layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = RecyclerView.VERTICAL
        }
        mRecyclerView.adapter = mAdapter
        mRecyclerView.addItemDecoration(DividerItemDecoration(requireContext(), RecyclerView.VERTICAL).apply {
            ContextCompat.getDrawable(requireContext(), R.drawable.insert_rv_divider)?.let {
                this.setDrawable(it)
            }
        })
        // A row whose id is an empty string does not open the detail screen.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (videos[position].id != "") {
                startActivity(VideoDetailActivity.createIntent(requireContext(), videos[position]))
            }
        }
        // On the trigger after the last page has arrived, the spinner stops, the footer is
        // appended and paging is disabled. This keeps a second footer from being added.
        mBaseRefreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            if (lastPageReached) {
                stopLoadMore()
                addEndFooter()
                mBaseRefreshLayout.setEnableLoadMore(false)
            } else {
                (presenter as VideoHistoryPresenter?)?.loadVideoHistory(lastVideoId, 1)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
