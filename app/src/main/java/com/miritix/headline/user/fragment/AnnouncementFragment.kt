package com.miritix.headline.user.fragment

import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.user.activity.WebViewActivity
import com.miritix.headline.user.adapter.NoticeRvAdapter
import com.miritix.headline.user.presenter.NoticePresenter
import com.miritix.headline.user.response.MessageInfo
import com.miritix.headline.user.response.NoticeInfo
import com.miritix.headline.user.view.NoticeListView
import com.miritix.headline.util.SpUtils
import kotlinx.android.synthetic.main.base_refresh_layout.*
import org.greenrobot.eventbus.EventBus

/**
 * Package: com.miritix.headline.user.fragment
 * Description: 用户公告
 */

class AnnouncementFragment : BaseFragment(), NoticeListView {
    private val notices: MutableList<NoticeInfo> = mutableListOf()
    private lateinit var adapter: NoticeRvAdapter
    override fun getLayoutId(): Int = R.layout.base_refresh_layout
    override fun createPresenter(): BasePresenter<*> = NoticePresenter(requireContext())
    override fun lazyLoad() {
        (presenter as? NoticePresenter)?.loadNotices(true)
    }

    override fun initViews() {
        mBaseRefreshLayout.setEnableRefresh(true)
        mBaseRefreshLayout.setEnableAutoLoadMore(true)
        mBaseRefreshLayout.setEnableLoadMoreWhenContentNotFull(true)
        // The adapter is given the notices list itself, so each change to notices needs a notify
        // call to reach the rows.
        adapter = NoticeRvAdapter(notices)
        adapter.emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.base_layout_no_data, null)
        val layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = adapter

        adapter.setOnItemClickListener { adapter, _, position ->
            if (notices[position].noticeId == "") return@setOnItemClickListener
            startActivity(WebViewActivity.createIntent(requireContext(), resources.getString(R.string.user_helper), notices[position].url, false))
            SpUtils.getInstance().setRead(notices[position].noticeId, true)
            // The dot is hidden directly so the change shows without a rebind. The stored read
            // flag keeps it hidden on later binds.
            val view = adapter.getViewByPosition(mRecyclerView, position, R.id.mRedPointIv) as ImageView
            view.visibility = View.GONE
            // The full list is posted, including the footer entry.
            EventBus.getDefault().post(ResultState.NoticeListRefreshed(notices))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadStart() {
        mBaseRefreshLayout.finishRefresh()
    }

    override fun finishRefresh() {
        // The refresh indicator closes only after a 1500 ms delay.
        mBaseRefreshLayout.finishRefresh(1500)
    }

    override fun showEmptyView() {
        if (adapter.emptyView.visibility == View.GONE) adapter.emptyView.visibility = View.VISIBLE
        mBaseRefreshLayout.setEnableLoadMore(false)
    }

    override fun showNotices(result: List<NoticeInfo>) {
        if (result.isNotEmpty()) {
            // sortedByDescending is stable, so notices with equal time keep the reversed input
            // order, last received first.
            val sortedBy = result.reversed().sortedByDescending {
                it.time
            }
            // addAll appends to what is already there, so a second call keeps the earlier notices.
            notices.addAll(sortedBy)
        }
        mRecyclerView.scrollToPosition(0)
        // The footer entry is added on every call, even when the result is empty.
        notices.add(notices.size, NoticeInfo(mType = 2))
        adapter.notifyDataSetChanged()
        mBaseRefreshLayout.setEnableLoadMore(false)
    }

    override fun showMessages(result: List<MessageInfo>) {

    }

}
