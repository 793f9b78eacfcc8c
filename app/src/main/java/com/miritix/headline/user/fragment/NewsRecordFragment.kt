/*
 * Shows news entries in a pull-to-refresh RecyclerView, loaded in pages, and opens a detail screen
 * when one is tapped. The first request sends an empty cursor. Each later load-more request sends
 * the newsId of the last entry held, which showNews and appendNews record after every batch.
 * showNews puts its batch at the front and scrolls up; appendNews adds to the end. Once a batch is
 * marked last, a type-4 entry is appended and load-more is switched off.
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
import com.miritix.headline.user.adapter.NewsHistoryRvAdapter
import com.miritix.headline.user.presenter.NewsHistoryPresenter
import com.miritix.headline.user.view.NewsRecordView
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.base_refresh_layout.*

class NewsRecordFragment : BaseFragment(), NewsRecordView {
    
    private lateinit var mAdapter: NewsHistoryRvAdapter
    // Every change to this list is followed by mAdapter.notifyDataSetChanged().
    private var newsList: MutableList<NewsBean.NewsBeanEntity> = mutableListOf()
    private var lastNewsId: String = ""
    override fun createPresenter(): BasePresenter<*> {
        return NewsHistoryPresenter(requireContext())
    }

    // Only appendNews sets this; the load-more listener reads it on its next trigger and closes
    // the list instead of asking for more.
    private var lastPageReached: Boolean = false

    // Appends an empty entry of item type 4 after the loaded news
    private fun addPlaceholder() {
        newsList.add(NewsBean.NewsBeanEntity(type = 4))
        mAdapter.notifyDataSetChanged()
    }

    // The first request passes an empty cursor and 0, while load-more passes lastNewsId and 1;
    // with a null presenter nothing is sent.
    override fun lazyLoad() {
        (presenter as NewsHistoryPresenter?)?.loadNewsHistory("",0)
    }

    override fun finishRefresh() {
        mBaseRefreshLayout.finishRefresh()
    }

    override fun startRefresh() {
        mBaseRefreshLayout.autoRefreshAnimationOnly()
    }

    override fun showNews(result: NewsBean.NewsBeanData) {
        newsList.addAll(0,result.news)
        mAdapter.notifyDataSetChanged()
        mRecyclerView.scrollToPosition(0)
        // This is read before addPlaceholder below, so the cursor comes from a loaded entry and
        // not the type-4 one; last() needs newsList to be non-empty here.
        lastNewsId = newsList.last().newsId
        if (result.isLast){
            addPlaceholder()
            mBaseRefreshLayout.setEnableLoadMore(false)
        }
    }

    override fun startLoadMore() {
        mBaseRefreshLayout.autoLoadMoreAnimationOnly()
    }

    override fun finishLoadMore() {
        mBaseRefreshLayout.finishLoadMore()
    }

    override fun appendNews(result: NewsBean.NewsBeanData) {
        val list: List<NewsBean.NewsBeanEntity> = result.news
        // The end entry is not added here but on the next load-more trigger.
        if (result.isLast) lastPageReached = true
        newsList.addAll(list)
        mAdapter.notifyDataSetChanged()
        lastNewsId = newsList.last().newsId
    }

    override fun showEmptyView() {
        // Switches only from GONE to VISIBLE; an INVISIBLE empty view stays as it is.
        if (mAdapter.emptyView.visibility == View.GONE)
            mAdapter.emptyView.visibility = View.VISIBLE
    }

    override fun hideEmptyView() {
        if (mAdapter.emptyView.visibility == View.VISIBLE)
            mAdapter.emptyView.visibility = View.GONE
    }

    override fun initViews() {

        mBaseRefreshLayout.setEnableRefresh(true)
        mBaseRefreshLayout.setEnableAutoLoadMore(true)
        // Lets load-more fire even when a short list does not fill the screen.
        mBaseRefreshLayout.setEnableLoadMoreWhenContentNotFull(true)
        mAdapter = NewsHistoryRvAdapter(newsList)
        mAdapter.emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.base_layout_no_data,null)
        val linearLayoutManager = LinearLayoutManager(requireContext())
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        mRecyclerView.layoutManager = linearLayoutManager
        mRecyclerView.adapter = mAdapter
        val dividerItemDecoration = DividerItemDecoration(requireContext(), RecyclerView.VERTICAL)
        ContextCompat.getDrawable(requireContext(),R.drawable.insert_rv_divider)?.let { dividerItemDecoration.setDrawable(it) }
        mRecyclerView.addItemDecoration(dividerItemDecoration)
        // Taps on entries with an empty newsId do nothing; others open NewsDetailActivity with
        // that entry's id, title and subtitle.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (newsList[position].newsId != "")
                startActivity(NewsDetailActivity.Navigator.createIntent(requireContext(),
                    newsList[position].newsId, newsList[position].title,newsList[position].subTitle))
        }

        mBaseRefreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // After appendNews got a last page, this stops the animation, adds the end entry and
            // disables load-more so no further page is requested.
            if (lastPageReached) {
                finishLoadMore()
                addPlaceholder()
                mBaseRefreshLayout.setEnableLoadMore(false)
            } else {
                (presenter as NewsHistoryPresenter?)?.loadNewsHistory(lastNewsId, 1)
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
