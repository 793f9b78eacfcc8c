/*
 * Shows a paged list of apprentice rank entries, with load-more paging and a share action on each
 * item. The presenter's loadApprentices reports back through setRefreshData or appendLoadMoreData.
 * Both add the returned ranks to the ranks list that the adapter wraps, and both store the
 * response's nextPage in page. A nextPage of 0 marks the end: a placeholder row is added and
 * load-more is switched off. initViews must run before any callback, because the callbacks use
 * adapter, which is lateinit.
 */
package com.miritix.headline.invite.fragment

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.invite.adapter.ApprenticeRvAdapter
import com.miritix.headline.invite.presenter.ApprenticeListPresenter
import com.miritix.headline.invite.response.ApprenticeData
import com.miritix.headline.invite.response.RanksInfo
import com.miritix.headline.invite.share.ShareHelper
import com.miritix.headline.invite.view.ApprenticeListView
import com.miritix.headline.widget.ChoiceDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.fragment_apprentice.*

/**
 * Apprentice List Fragment
 */
class ApprenticeFragment : BaseFragment(), ApprenticeListView {

    // Page to request next, taken from each response's nextPage; 0 means there are no more pages.
    private var page = 1

    // This is the same list the adapter shows, so every change here needs a notifyDataSetChanged
    // before it appears.
    private var ranks = mutableListOf<RanksInfo>()

    private lateinit var adapter: ApprenticeRvAdapter


    override fun createPresenter(): BasePresenter<*> {
        return ApprenticeListPresenter(requireContext())
    }


    // The first load passes the current page with a second argument of 0, while the load-more
    // listener passes 1 for that argument.
    override fun lazyLoad() {
        (presenter as ApprenticeListPresenter?)?.loadApprentices(1, 0, page)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed on to ShareHelper after the base class has handled it.
        ShareHelper.handleActivityResult(requestCode, resultCode, data)
    }

    override fun showRefreshLoading() {
        mBaseRefreshLayout.autoRefreshAnimationOnly()
    }

    override fun showLoadMoreLoading() {
        mBaseRefreshLayout.autoLoadMoreAnimationOnly()
    }

    override fun hideLoadMoreLoading() {
        mBaseRefreshLayout.finishLoadMore()
    }

    override fun hideRefreshLoading() {
        // Ends the refresh animation after a 1500 ms delay, not at once.
        mBaseRefreshLayout.finishRefresh(1500)
    }

    override fun showEmptyView() {
        if (adapter.emptyView.visibility == View.GONE) {
            adapter.emptyView.visibility = View.VISIBLE
        }
        // With nothing to show, load-more is turned off so the footer cannot ask for further
        // pages.
        mBaseRefreshLayout.setEnableLoadMore(false)
    }

    override fun hideEmptyView() {
        if (adapter.emptyView.visibility == View.VISIBLE) {
            adapter.emptyView.visibility = View.GONE
        }
    }

    override fun appendLoadMoreData(data: ApprenticeData) {
        data.run {
            // Inside data.run, this is data, so the labels are needed to reach the fragment's
            // ranks and page rather than data's own fields.
            this@ApprenticeFragment.ranks.addAll(this.ranks)
            this@ApprenticeFragment.page = nextPage
        }
        adapter.notifyDataSetChanged()
    }


    override fun setRefreshData(data: ApprenticeData) {
        data.run {
            // Existing rows are kept; the new ranks are added after them, and then the list
            // scrolls back to the top.
            this@ApprenticeFragment.ranks.addAll(this.ranks)
            this@ApprenticeFragment.page = nextPage
        }
        adapter.notifyDataSetChanged()
        mRecyclerView.scrollToPosition(0)
        // A nextPage of 0 means this response was the last page. For example, a one-page result
        // ends with the placeholder row and no load-more footer.
        if (data.nextPage == 0) {
            // add place holder
            addPlaceholder()
            mBaseRefreshLayout.setEnableLoadMore(false)
        }
    }

    private fun addPlaceholder() {
        // The placeholder is a real entry in ranks, with mType = 2, so adapter positions and ranks
        // indices stay in step.
        ranks.add(RanksInfo(mType = 2))
        adapter.notifyDataSetChanged()
    }


    override fun initViews() {

        mBaseRefreshLayout.setEnableRefresh(true)
        mBaseRefreshLayout.setEnableAutoLoadMore(true)
        mBaseRefreshLayout.setEnableLoadMoreWhenContentNotFull(true)

        // The cast hands the adapter this very list rather than a copy, so anything later added to
        // ranks shows after notifyDataSetChanged.
        adapter = ApprenticeRvAdapter(ranks as MutableList<MultiItemEntity>)
        adapter.setEmptyView(LayoutInflater.from(requireContext()).inflate(R.layout.base_layout_no_data, null))

        mRecyclerView.layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        mRecyclerView.adapter = adapter
        adapter.setOnItemChildClickListener(ItemChildClickListener())
        // Only a load-more listener is set here, even though refresh is enabled above.
        mBaseRefreshLayout.setOnLoadMoreListener(RefreshListener())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_apprentice
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class RefreshListener : OnLoadMoreListener {
        override fun onLoadMore(it: RefreshLayout) {
            // page is 0 after a response with no next page. In that case no request is made: the
            // footer stops, the placeholder is added and load-more is turned off.
            if (page == 0) {
                hideLoadMoreLoading()
                addPlaceholder()
                mBaseRefreshLayout.setEnableLoadMore(false)
                return
            }
            (presenter as ApprenticeListPresenter?)?.loadApprentices(1, 1, page)
        }
    }

    inner class ItemChildClickListener : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            when (view.id) {
                R.id.mShareIv -> {

                    // The first button shares the item's shareUrl through Facebook, the second
                    // shares it as text, and the third only closes the dialog. position indexes
                    // ranks directly, which works because the adapter shows that same list.
                    ChoiceDialog.Builder(requireContext())
                            .layoutResId(R.layout.dialog_share)
                            .cancelable(true)
                            .canceledOnTouchOutside(true)
                            .thirdListener { it.dismiss() }
                            .firstListener {
                                // facebook
                                ShareHelper.shareLinkWithFacebook(requireActivity(), ranks[position].shareUrl)
                                it.dismiss()
                            }
                            .secondListener {
                                // Unlike the other two buttons, this one leaves the dialog open.
                                ShareHelper.shareText(requireContext(), ranks[position].shareUrl)
                            }.build().show()
                }
            }
        }

    }

}
