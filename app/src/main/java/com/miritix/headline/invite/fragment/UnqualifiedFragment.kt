/*
 * Shows a paged list of apprentice ranks in a RecyclerView inside a SmartRefreshLayout. lazyLoad
 * requests the first page, and the presenter answers through setRefreshData. After that, each
 * load-more trigger in RefreshListener requests nextPage, and the reply arrives in
 * appendLoadMoreData. Each response sets nextPage, and 0 means no further pages; load-more is then
 * switched off and a RanksInfo with mType 2 is added at the end. The fragment and the adapter
 * share the ranks list, so every change is followed by notifyDataSetChanged.
 */
package com.miritix.headline.invite.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.invite.adapter.ApprenticeRvAdapter
import com.miritix.headline.invite.presenter.ApprenticeListPresenter
import com.miritix.headline.invite.response.ApprenticeData
import com.miritix.headline.invite.response.RanksInfo
import com.miritix.headline.invite.view.ApprenticeListView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

class UnqualifiedFragment : BaseFragment(), ApprenticeListView {

    /**
     * The same list object goes to the adapter, since a Kotlin cast does not copy, so entries
     * added here show after a notify.
     */
    private val ranks: MutableList<RanksInfo> = ArrayList()
    private lateinit var adapter: ApprenticeRvAdapter
    /**
     * Page number for the next request; starts at 1, is overwritten by each response, and 0 ends
     * paging.
     */
    private var nextPage = 1

    override fun createPresenter(): BasePresenter<ApprenticeListView> = ApprenticeListPresenter(requireContext())

    override fun initViews() {
        getView()!!.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).apply {
            setEnableRefresh(true)
            setEnableAutoLoadMore(true)
            setEnableLoadMoreWhenContentNotFull(true)
        }

        adapter = ApprenticeRvAdapter(ranks as MutableList<MultiItemEntity>).apply {
            emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.base_layout_no_data, null)
        }

        getView()!!.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            setLayoutManager(LinearLayoutManager(requireContext()).apply { orientation = LinearLayoutManager.VERTICAL })
            setAdapter(this@UnqualifiedFragment.adapter)
        }
        getView()!!.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).setOnLoadMoreListener(RefreshListener())
    }

    override fun lazyLoad() {
        (presenter as ApprenticeListPresenter?)?.loadApprentices(0, 0, nextPage)
    }

    override fun getLayoutId(): Int = R.layout.fragment_unqualified

    override fun showRefreshLoading() {
        getView()!!.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).autoRefreshAnimationOnly()
    }

    override fun hideRefreshLoading() {
        // Closes the refresh header after a 1500 ms delay.
        getView()!!.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).finishRefresh(1500)
    }

    override fun setRefreshData(result: ApprenticeData) {
        // Adds to the list rather than replacing it, then scrolls back to the top; if the reply
        // says nextPage is 0, it adds the end entry and turns off load-more at once.
        val pageRanks = result.ranks
        nextPage = result.nextPage
        ranks.addAll(pageRanks)
        adapter.notifyDataSetChanged()
        getView()!!.findViewById<RecyclerView>(R.id.mRecyclerView).scrollToPosition(0)
        if (result.nextPage == 0) {
            addNoMoreItem()
            getView()!!.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).setEnableLoadMore(false)
        }
    }

    override fun showLoadMoreLoading() {
        getView()!!.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).autoLoadMoreAnimationOnly()
    }

    override fun hideLoadMoreLoading() {
        getView()!!.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).finishLoadMore()
    }

    override fun appendLoadMoreData(result: ApprenticeData) {
        // Unlike setRefreshData, it does not check for nextPage 0 here; the next onLoadMore
        // trigger handles that case.
        val pageRanks = result.ranks
        nextPage = result.nextPage
        ranks.addAll(pageRanks)
        adapter.notifyDataSetChanged()
    }

    override fun showEmptyView() {
        // Both methods change visibility only when it differs, and showing the empty view also
        // turns off load-more.
        if (adapter.emptyView.visibility == View.GONE) {
            adapter.emptyView.visibility = View.VISIBLE
        }
        getView()!!.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).setEnableLoadMore(false)
    }

    override fun hideEmptyView() {
        if (adapter.emptyView.visibility == View.VISIBLE) {
            adapter.emptyView.visibility = View.GONE
        }
    }

    private fun addNoMoreItem() {
        // A RanksInfo with mType = 2 is added as the final entry of the list.
        ranks.add(RanksInfo(mType = 2))
        adapter.notifyDataSetChanged()
    }

    inner class RefreshListener: OnLoadMoreListener{
        override fun onLoadMore(it: RefreshLayout) {
            // No request is sent once the last reply set nextPage to 0; the spinner is stopped,
            // the end entry is added and load-more is turned off.
            if (nextPage == 0) {
                hideLoadMoreLoading()
                addNoMoreItem()
                getView()!!.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).setEnableLoadMore(false)
            } else {
                (presenter as ApprenticeListPresenter?)?.loadApprentices(0, 1, nextPage)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
