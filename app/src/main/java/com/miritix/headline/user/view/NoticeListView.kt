package com.miritix.headline.user.view

import com.miritix.headline.user.response.MessageInfo
import com.miritix.headline.user.response.NoticeInfo

/**
 * Package: com.miritix.headline.user.view
 * Description: 公告、消息view
 */
interface NoticeListView {
    /**
     * onLoadStart comes only on a notice refresh; message results call finishRefresh without a
     * prior onLoadStart.
     */
    fun onLoadStart()
    fun finishRefresh()
    fun showEmptyView()
    fun showNotices(result: List<NoticeInfo>)
    fun showMessages(result: List<MessageInfo>)
}
