/*
 * Shows the gold balance passed in by intent and a paged list of reward records loaded through
 * IncomePresenter, with the IncomeView callbacks implemented here. showRecords replaces the list
 * for a first load or a refresh, and appendRecords adds a page for load more. Both store the
 * response's nextPage in page, where 0 means there are no more pages. initViews must run before
 * any callback, because mAdapter is lateinit.
 */
package com.miritix.headline.user.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.user.adapter.IncomeRvAdapter
import com.miritix.headline.user.presenter.IncomePresenter
import com.miritix.headline.user.response.IncomeData
import com.miritix.headline.user.response.RewardLog
import com.miritix.headline.user.view.IncomeView
import com.miritix.headline.wallet.activity.RedeemActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_income.*

class IncomeActivity : BaseActivity(), IncomeView {
    override fun getLayoutId(): Int {
        return R.layout.activity_income
    }

    /**
     * 数据源
     */
    private lateinit var mAdapter: IncomeRvAdapter
    // This same list object is handed to IncomeRvAdapter in initViews, so it is changed in place
    // and the adapter notified, never reassigned.
    private val rewardLogs = mutableListOf<RewardLog>()
    // Next page to request: starts at 1, then takes each response's nextPage. Example: a first
    // response with nextPage 2 makes load more ask for page 2, and if that reply has nextPage 0,
    // the next load-more attempt stops instead.
    private var page = 1

    override fun createPresenter(): BasePresenter<*> {
        return IncomePresenter(this)
    }

    // The second argument is 0 here and on refresh and 1 for load more.
    override fun loadData() {
        (presenter as IncomePresenter?)?.loadIncomeRecords(page, 0)
    }

    override fun startRefresh() {
        // Plays only the header animation, without firing the refresh listener.
        mBaseRefreshLayout.autoRefreshAnimationOnly()
    }

    override fun finishRefresh() {
        // Keeps the header showing for 1500 ms before it closes.
        mBaseRefreshLayout.finishRefresh(1500)
    }

    // Replaces the whole list and stores the next page. When nextPage is 0, it appends the
    // end-of-list row and turns off load more; otherwise load more is on again.
    override fun showRecords(result: IncomeData) {
        rewardLogs.clear()
        rewardLogs.addAll(result.rewardLog)
        page = result.nextPage
        mAdapter.notifyDataSetChanged()

        // The list was replaced, so it jumps back to the top.
        mRecyclerView.scrollToPosition(0)

        mBaseRefreshLayout.setEnableLoadMore(result.nextPage != 0)
        if (result.nextPage == 0) {
            addPlaceholderRow()
        }
    }

    private fun addPlaceholderRow() {
        // A row with every field empty and last value 2 is the end-of-list row. The adapter must
        // tell it apart from real records by that last value.
        rewardLogs.add(RewardLog(mType = 2))
        mAdapter.notifyDataSetChanged()
    }

    override fun startLoadMore() {
        mBaseRefreshLayout.autoLoadMoreAnimationOnly()
    }

    override fun finishLoadMore() {
        mBaseRefreshLayout.finishLoadMore()
    }

    // No end-of-list row is added here even when nextPage is 0; LoadMoreListener adds it on the
    // next load-more attempt, when it finds page is 0.
    override fun appendRecords(result: IncomeData) {
        rewardLogs.addAll(result.rewardLog)
        page = result.nextPage
        mAdapter.notifyDataSetChanged()
    }

    override fun showEmptyView() {
        // Visibility changes only when it differs from the wanted state.
        if (mAdapter.emptyView.visibility == View.GONE) {
            mAdapter.emptyView.visibility = View.VISIBLE
        }
    }

    override fun hideEmptyView() {
        if (mAdapter.emptyView.visibility == View.VISIBLE) {
            mAdapter.emptyView.visibility = View.GONE
        }
    }

    override fun initViews() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setTitle("")
            toolbar.setNavigationOnClickListener(BackClickListener())
        }

        // The balance arrives as a string under EXTRA_GOLD and is shown as is, with no formatting.
        val gold = intent.getStringExtra(EXTRA_GOLD)
        mTvGoldNum.text = gold
        mTvWithdraw.setOnClickListener(WithdrawClickListener())

        mBaseRefreshLayout.setEnableRefresh(true)
        mBaseRefreshLayout.setEnableAutoLoadMore(true)
        // Load more may fire even when a short first page doesn't fill the screen, so a small
        // first page still leads to the next request.
        mBaseRefreshLayout.setEnableLoadMoreWhenContentNotFull(true)
        mAdapter = IncomeRvAdapter(rewardLogs)
        // The empty view is inflated with no parent and handed to the adapter, which is where show
        // and hide reach it.
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.base_layout_no_data, null))
        val layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = mAdapter

        mBaseRefreshLayout.setOnRefreshListener(RefreshListener())
        mBaseRefreshLayout.setOnLoadMoreListener(LoadMoreListener())
    }

    inner class RefreshListener : OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            (presenter as IncomePresenter?)?.loadIncomeRecords(1, 0)
        }
    }

    inner class LoadMoreListener : OnLoadMoreListener {
        override fun onLoadMore(refreshLayout: RefreshLayout) {
            // Page 0 means the last page was already loaded. Instead of a request, this closes the
            // footer, adds the end row and turns load more off.
            if (page == 0) {
                finishLoadMore()
                addPlaceholderRow()
                mBaseRefreshLayout.setEnableLoadMore(false)
                return
            }
            (presenter as IncomePresenter?)?.loadIncomeRecords(page, 1)
        }

    }

    // Key for the gold string that the caller puts in the intent.
    companion object {
        const val EXTRA_GOLD = "EXTRA_GOLD"
    }

    inner class BackClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            finish()
        }
    }

    inner class WithdrawClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            startActivity(Intent(this@IncomeActivity, RedeemActivity::class.java))
        }
    }
}
