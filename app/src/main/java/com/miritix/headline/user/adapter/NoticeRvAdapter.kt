/*
 * Shows notices as rows with a title, a time and a red unread dot, plus a "no more data" footer
 * row. In convert, each item is cast to NoticeInfo and SpUtils is asked whether that notice id has
 * been read.
 */
package com.miritix.headline.user.adapter

import android.view.View
import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.user.response.NoticeInfo
import com.miritix.headline.util.SpUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

class NoticeRvAdapter(data: MutableList<out MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * The row type numbers registered below; each item must report one of them to get a matching
     * layout.
     */
    private val noticeType = 1
    private val noMoreDataType = 2

    init {
        addItemType(noticeType, R.layout.layout_notice_item)
        addItemType(noMoreDataType, R.layout.layout_no_more_data)
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        // Any item that is not a NoticeInfo gives null, so its title and time are set to null.
        val noticeInfo = item as? NoticeInfo
        when (helper?.itemViewType) {
            noticeType -> {
                // a notice already marked as read shows no red point
                val ivRedPoint: ImageView = helper.getView(R.id.mRedPointIv)
                // Comparing with true means a null or false answer from isRead leaves the dot
                // visible.
                ivRedPoint.visibility = if (SpUtils.getInstance().isRead(noticeInfo?.noticeId) == true) View.GONE else View.VISIBLE
                helper.setText(R.id.mNoticeTitle, noticeInfo?.title)
                helper.setText(R.id.mNoticeTimeTv, noticeInfo?.time)

            }
            noMoreDataType -> {
                helper.setText(R.id.tv_no_more_data, mContext.resources.getString(R.string.common_no_more_data))
            }
        }
    }
}
