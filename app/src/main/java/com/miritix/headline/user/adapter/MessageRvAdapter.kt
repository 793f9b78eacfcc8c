/*
 * Binds message list rows: item type 1 uses the notice layout and 2 the no-more-data footer, as
 * registered in init. Every item is cast to MessageInfo first, so footer entries must also be
 * MessageInfo instances or null.
 */
package com.miritix.headline.user.adapter

import android.view.View
import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.user.response.MessageInfo
import com.miritix.headline.util.SpUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * description: 系统消息
 */
class MessageRvAdapter(data: MutableList<out MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    private val noticeType = 1
    private val noMoreDataType = 2

    init {
        addItemType(noticeType, R.layout.layout_notice_item)
        addItemType(noMoreDataType, R.layout.layout_no_more_data)
    }

    override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
        val msg = item as MessageInfo?
        when (holder?.itemViewType) {
            noticeType -> {
                // Read state is looked up in SpUtils by message id. The red dot is hidden only
                // when the lookup returns exactly true; any other result, false or null, shows it.
                val isOpen = SpUtils.getInstance().isRead(msg?.messageId)
                holder.getView<ImageView>(R.id.mRedPointIv).visibility = if (isOpen == true) View.GONE else View.VISIBLE
                holder.setText(R.id.mNoticeTitle, msg?.title)
                holder.setText(R.id.mNoticeTimeTv, msg?.time)
            }
            noMoreDataType -> {
                holder.setText(R.id.tv_no_more_data, mContext.resources.getString(R.string.common_no_more_data))
            }
        }
    }
}
