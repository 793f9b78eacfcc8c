package com.miritix.headline.user.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.user.response.MessageInfo
import com.miritix.headline.user.response.NoticeInfo
import com.miritix.headline.user.view.NoticeListView
import org.litepal.LitePal
import org.litepal.crud.callback.FindMultiCallback

/**
 * Reads stored notices from the local LitePal database instead of the network.
 */
class NoticePresenter(context: Context) : BasePresenter<NoticeListView>(context) {

    /**
     * On a refresh the view is first asked to prepare through onLoadStart; the query runs either
     * way.
     */
    fun loadNotices(isRefresh: Boolean) {
        if (isRefresh) {
            view?.onLoadStart()
        }

        // findAllAsync runs off the calling thread and reports to the callback when the query
        // finishes.
        LitePal.findAllAsync(NoticeInfo::class.java).listen(findMultiCallback(isRefresh))
    }

    private fun findMultiCallback(isRefresh: Boolean): FindMultiCallback<NoticeInfo> =
            FindMultiCallback { noticeInfos ->
                if (isRefresh) {
                    // finishRefresh is only called once the query has finished, and only for a
                    // refresh.
                    view?.finishRefresh()
                }
                // An empty table shows the empty view and leaves showNotices uncalled, so the list
                // already shown stays as it was.
                if (noticeInfos.isEmpty()) {
                    view?.showEmptyView()
                    return@FindMultiCallback
                }

                view?.showNotices(noticeInfos)
            }

    /**
     * Same flow for stored messages, except finishRefresh runs on every result, not just on a
     * refresh.
     */
    class MessageFindCallback(private val presenter: NoticePresenter) :
            FindMultiCallback<MessageInfo> {

        override fun onFinish(messageInfos: List<MessageInfo>) {
            presenter.view?.finishRefresh()
            if (messageInfos.isEmpty()) {
                presenter.view?.showEmptyView()
                return
            }

            presenter.view?.showMessages(messageInfos)
        }
    }
}
