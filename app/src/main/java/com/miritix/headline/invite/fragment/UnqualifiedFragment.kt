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
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.c.b_2

class UnqualifiedFragment : BaseFragment(), ApprenticeListView {

    /**
     * This is the list handed to the adapter. Pages and the end marker are added to it in place,
     * and each change is followed by notifyDataSetChanged.
     */
    private val ranks: MutableList<RanksInfo> = ArrayList()
    private lateinit var adapter: ApprenticeRvAdapter
    /**
     * Page number for the next request. It starts at 1, and a value of 0 from the server means
     * there are no more pages.
     */
    private var nextPage = 1

    override fun createPresenter(): BasePresenter<ApprenticeListView> = ApprenticeListPresenter(requireContext())

    override fun initViews() {
        requireView().findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).apply {
            e()
            f()
            c()
        }

        adapter = ApprenticeRvAdapter(ranks).apply {
            emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.base_layout_no_data, null)
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            setLayoutManager(LinearLayoutManager(requireContext()).apply { a(1) })
            setAdapter(this@UnqualifiedFragment.adapter)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).a(RefreshListener())
    }

    /**
     * The first request asks for nextPage, which is 1 unless a response has already changed it.
     */
    override fun lazyLoad() {
        (presenter as ApprenticeListPresenter?)?.loadApprentices(nextPage, 0, 0)
    }

    override fun getLayoutId(): Int = R.layout.fragment_unqualified

    override fun loadIfReady() {
        requireView().findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).j()
    }

    override fun hideLoading() {
        requireView().findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).a(1500)
    }

    override fun onFirstPageLoaded(result: ApprenticeData) {
        val pageRanks = result.ranks
        nextPage = result.nextPage
        ranks.addAll(pageRanks)
        adapter.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).a(0)
        // A nextPage of 0 on the first response means it was the only page, so the end marker is
        // added straight away.
        if (result.nextPage == 0) {
            addNoMoreItem()
            requireView().findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).b(false)
        }
    }

    override fun finishLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).l()
    }

    override fun finishLoadMoreFailed() {
        requireView().findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).h()
    }

    override fun onNextPageLoaded(result: ApprenticeData) {
        val pageRanks = result.ranks
        nextPage = result.nextPage
        ranks.addAll(pageRanks)
        adapter.notifyDataSetChanged()
    }

    override fun showEmptyView() {
        // Visibility is written only when it actually changes.
        if (adapter.emptyView.visibility == View.GONE) {
            adapter.emptyView.visibility = View.VISIBLE
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).b(false)
    }

    override fun hideEmptyView() {
        if (adapter.emptyView.visibility == View.VISIBLE) {
            adapter.emptyView.visibility = View.GONE
        }
    }

    private fun addNoMoreItem() {
        // An entry with itemType 2 is the end-of-list marker. It carries no other data.
        ranks.add(RanksInfo(itemType = 2))
        adapter.notifyDataSetChanged()
    }

    inner class RefreshListener: b_2{
        override fun a(it: j) {
            // With no further page, a load-more attempt is ended as failed and the end marker is
            // appended, instead of sending a request for page 0.
            if (nextPage == 0) {
                finishLoadMoreFailed()
                addNoMoreItem()
                requireView().findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout).b(false)
            } else {
                (presenter as ApprenticeListPresenter?)?.loadApprentices(nextPage, 1, 0)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
