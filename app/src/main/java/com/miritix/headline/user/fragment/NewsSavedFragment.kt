/*
 * Lists news entries in a pull-to-refresh RecyclerView, page by page, and opens a detail screen
 * for a tapped entry. lazyLoad asks for the first page with an empty cursor. Load-more then passes
 * the newsId of the last entry held, which setData and appendData store after each batch. setData
 * adds its batch at the front and scrolls up; appendData adds to the end. When a batch is marked
 * last, a type-4 entry is added at the end and load-more is disabled.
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
import com.miritix.headline.news.activity.NewsDetailActivity
import com.miritix.headline.news.response.NewsBean
import com.miritix.headline.user.adapter.NewsSavedRvAdapter
import com.miritix.headline.user.presenter.NewsCollectPresenter
import com.miritix.headline.user.view.NewsCollectView
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.base_refresh_layout.*

class NewsSavedFragment : BaseFragment(), NewsCollectView {

    private lateinit var mAdapter: NewsSavedRvAdapter

    // Each change here is followed by mAdapter.notifyDataSetChanged().
    private var newsList: MutableList<NewsBean.NewsBeanEntity> = mutableListOf()

    // Cursor sent with load-more requests; empty until the first batch arrives.
    private var lastNewsId: String = ""

    override fun createPresenter(): BasePresenter<*> {
        return NewsCollectPresenter(requireContext())
    }

    // Only appendData sets this; the load-more listener checks it and ends the list on its next
    // trigger.
    private var lastPageReached: Boolean = false

    // Initial request: empty cursor and 0, where load-more sends lastNewsId and 1; nothing is sent
    // if presenter is null.
    override fun lazyLoad() {
        (presenter as NewsCollectPresenter?)?.collectNews("",0)
    }

    override fun stopRefresh() {
        mBaseRefreshLayout.finishRefresh()
    }

    override fun startRefresh() {
        mBaseRefreshLayout.autoRefreshAnimationOnly()
    }

    override fun setData(result: NewsBean.NewsBeanData) {
        newsList.addAll(0, result.news)
        mAdapter.notifyDataSetChanged()
        mRecyclerView.scrollToPosition(0)
        // Read before addPlaceholder so the cursor is a loaded entry's id, not the type-4 entry's;
        // last() needs at least one entry in newsList.
        lastNewsId = newsList.last().newsId
        if (result.isLast) {
            addPlaceholder()
            mBaseRefreshLayout.setEnableLoadMore(false)
        }

    }

    // Appends an empty entry of item type 4 after the loaded news
    private fun addPlaceholder() {
        newsList.add(NewsBean.NewsBeanEntity(type = 4))
        mAdapter.notifyDataSetChanged()
    }

    override fun startLoadMore() {
        mBaseRefreshLayout.autoLoadMoreAnimationOnly()
    }

    override fun stopLoadMore() {
        mBaseRefreshLayout.finishLoadMore()
    }

    override fun appendData(result: NewsBean.NewsBeanData) {
        val list: List<NewsBean.NewsBeanEntity> = result.news
        // No end entry yet; the load-more listener adds it on its next call.
        if (result.isLast) lastPageReached = true
        newsList.addAll(list)
        mAdapter.notifyDataSetChanged()
        lastNewsId = newsList.last().newsId
    }

    override fun showEmpty() {
        // Moves only from GONE to VISIBLE; an INVISIBLE view is left alone.
        if (mAdapter.emptyView.visibility == View.GONE)
            mAdapter.emptyView.visibility = View.VISIBLE
    }

    override fun hideEmpty() {
        if (mAdapter.emptyView.visibility == View.VISIBLE)
            mAdapter.emptyView.visibility = View.GONE
    }


    override fun initViews() {
        mBaseRefreshLayout.setEnableRefresh(true)
        mBaseRefreshLayout.setEnableAutoLoadMore(true)
        // Allows load-more while the list is still shorter than the screen.
        mBaseRefreshLayout.setEnableLoadMoreWhenContentNotFull(true)
        mAdapter = NewsSavedRvAdapter(newsList)
        mAdapter.emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.base_layout_no_data,null)
        val linearLayoutManager = LinearLayoutManager(requireContext())
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        mRecyclerView.layoutManager = linearLayoutManager
        mRecyclerView.adapter = mAdapter
        val dividerItemDecoration = DividerItemDecoration(requireContext(), RecyclerView.VERTICAL)
        ContextCompat.getDrawable(requireContext(),R.drawable.insert_rv_divider)?.let { dividerItemDecoration.setDrawable(it) }
        mRecyclerView.addItemDecoration(dividerItemDecoration)
        // An entry with an empty newsId ignores taps; any other opens NewsDetailActivity with its
        // id, title and subtitle.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (newsList[position].newsId != "")
                startActivity(NewsDetailActivity.Navigator.createIntent(requireContext(), newsList[position].newsId, newsList[position].title,newsList[position].subTitle))
        }

        mBaseRefreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // Once a last page has come through appendData, the listener stops the animation,
            // appends the end entry and turns load-more off, so no more requests follow.
            if (lastPageReached) {
                stopLoadMore()
                addPlaceholder()
                mBaseRefreshLayout.setEnableLoadMore(false)
            } else {
                (presenter as NewsCollectPresenter?)?.collectNews(lastNewsId, 1)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.base_refresh_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
