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
import com.miritix.headline.user.adapter.MessageRvAdapter
import com.miritix.headline.user.presenter.NoticePresenter
import com.miritix.headline.user.response.MessageInfo
import com.miritix.headline.user.response.NoticeInfo
import com.miritix.headline.user.view.NoticeListView
import com.miritix.headline.util.SpUtils
import kotlinx.android.synthetic.main.base_refresh_layout.*
import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal
import org.litepal.extension.findAllAsync

/**
 * Package: com.miritix.headline.user.fragment
 * Description: 用户消息
 */

class MessageFragment : BaseFragment(), NoticeListView {

    private val messages: MutableList<MessageInfo> = mutableListOf()
    private lateinit var adapter: MessageRvAdapter
    override fun getLayoutId(): Int = R.layout.base_refresh_layout
    override fun createPresenter(): BasePresenter<*> = NoticePresenter(requireContext())
    override fun lazyLoad() {
        (presenter as? NoticePresenter)?.view?.onLoadStart()
        (presenter as? NoticePresenter)?.let {
            // Messages are read asynchronously from the local LitePal store, and the results go to
            // the presenter's callback.
            LitePal.findAllAsync<MessageInfo>().listen(NoticePresenter.MessageFindCallback(it))
        }
        (presenter as? NoticePresenter)?.loadNotices(false)
    }

    override fun initViews() {
        mBaseRefreshLayout.setEnableRefresh(true)
        mBaseRefreshLayout.setEnableAutoLoadMore(true)
        mBaseRefreshLayout.setEnableLoadMoreWhenContentNotFull(true)
        adapter = MessageRvAdapter(messages)
        adapter.emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.base_layout_no_data, null)
        val layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = adapter

        adapter.setOnItemClickListener { adapter, _, position ->
            if (messages[position].messageId == "") return@setOnItemClickListener
            startActivity(WebViewActivity.createIntent(requireContext(), resources.getString(R.string.user_helper), messages[position].url, false))
            SpUtils.getInstance().setRead(messages[position].messageId, true)
            val view = adapter.getViewByPosition(mRecyclerView, position, R.id.mRedPointIv) as ImageView
            view.visibility = View.GONE
            EventBus.getDefault().post(ResultState.MessageListRefreshed(messages))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadStart() {
        mBaseRefreshLayout.finishRefresh()
    }

    override fun finishRefresh() {
        mBaseRefreshLayout.finishRefresh(1500)
    }

    override fun showEmptyView() {
        if (adapter.emptyView.visibility == View.GONE) adapter.emptyView.visibility = View.VISIBLE
        mBaseRefreshLayout.setEnableLoadMore(false)
    }

    override fun showMessages(result: List<MessageInfo>) {
        val unreadMessages = mutableListOf<MessageInfo>()
        if (result.isNotEmpty()) {
            // sortedByDescending is stable, so messages with equal time keep the reversed input
            // order.
            val sortedBy = result.reversed().sortedByDescending {
                it.time
            }
            messages.addAll(sortedBy)
            mRecyclerView.scrollToPosition(0)
            // Unlike the notice list, the footer entry is added only when the result is not empty.
            messages.add(messages.size, MessageInfo(mType = 2))
            adapter.notifyDataSetChanged()
            mBaseRefreshLayout.setEnableLoadMore(false)
            // Only the incoming result is checked, so earlier rows and the footer entry are never
            // counted.
            for (i in result.indices) {
                if (result[i].messageId != "") {
                    val read = SpUtils.getInstance().isRead(result[i].messageId)
                    // Only a stored false counts as unread; a null read state adds nothing.
                    read?.let {
                        if (!it)
                            unreadMessages.add(result[i])
                    }
                }
            }
        }
        // Posted on every call, with an empty list when nothing is unread or the result was empty.
        EventBus.getDefault().post(ResultState.MessageListLoaded(unreadMessages))
    }

    override fun showNotices(result: List<NoticeInfo>) {
        val unreadNotices = mutableListOf<NoticeInfo>()
        if (result.isNotEmpty()) {
            for (i in result.indices) {
                // Notices with an empty noticeId are never counted as unread.
                if (result[i].noticeId != "") {
                    val read = SpUtils.getInstance().isRead(result[i].noticeId)
                    read?.let {
                        if (!it) unreadNotices.add(result[i])
                    }
                }
            }
        }
        // Posted on every call, even when the list of unread notices is empty.
        EventBus.getDefault().post(ResultState.NoticeListLoaded(unreadNotices))
    }
}
