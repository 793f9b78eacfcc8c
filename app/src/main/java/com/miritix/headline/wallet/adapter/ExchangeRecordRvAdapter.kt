/*
 * Renders exchange records in a RecyclerView and chooses between a record row and a closing "no
 * more data" row by each item's view type. The constructor registers one layout for each type. The
 * base adapter then calls convert for each bound position, which fills a record row from a LogInfo
 * and the closing row from a shared string resource.
 */
package com.miritix.headline.wallet.adapter

import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.wallet.response.LogInfo
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ExchangeRecordRvAdapter(data: MutableList<LogInfo>) :
    BaseMultiItemQuickAdapter<Any, BaseViewHolder>(data) {
    /**
     * These are the view-type keys given to addItemType, and each entry's item type is matched
     * against them to pick its layout.
     */
    private val recordItemType: Int = 1
    private val noMoreDataItemType: Int = 2

    init {
        this.addItemType(recordItemType, R.layout.layout_exchange_record_item)
        this.addItemType(noMoreDataItemType, R.layout.layout_no_more_data)

    }


    override fun convert(helper: BaseViewHolder?, item: Any?) {
        val logInfo: LogInfo? = item as LogInfo?
        when (helper?.itemViewType) {
            recordItemType -> {
                helper?.setBackgroundRes(R.id.mExchangeRecordRl, R.drawable.image_bg_exchange_history)
                // The icon URL and the ImageView are asserted non-null, so a record with no icon
                // throws while it is bound.
                GlideUtil.loadImageWithPlaceholder(mContext, logInfo?.icon!!, R.drawable.ic_placeholder_big, helper?.getView<ImageView>(R.id.mExchangeRecordIcon)!!)
                helper?.setText(R.id.mExchangeRecordTitle, logInfo?.cardName)

                // A status outside 0 to 3 matches no branch, so this call sets no status text.
                when (logInfo?.status) {
                    // 状态（0:未审核 1:已审核 2:未通过 3:无效单）
                    0 -> helper?.setText(R.id.mExchangeRecordStatus, "${mContext.resources.getString(R.string.wallet_exchange_record_pending)}")
                    1 -> helper?.setText(R.id.mExchangeRecordStatus, "${mContext.resources.getString(R.string.wallet_exchange_record_approved)}")
                    2 -> helper?.setText(R.id.mExchangeRecordStatus, "${mContext.resources.getString(R.string.wallet_exchange_record_unapproved)}")
                    3 -> helper?.setText(R.id.mExchangeRecordStatus, "${mContext.resources.getString(R.string.wallet_exchange_record_invalid)}")
                }
                helper?.setText(R.id.mExchangeRecordAmountTv, logInfo?.price)
                helper?.setText(R.id.mExchangeRecordTime, logInfo?.time)
                helper?.setText(R.id.mExchangeRecordDesc, logInfo?.remark)
            }

            // The closing row takes its label from the shared no-more-data string and reads no
            // LogInfo field.
            noMoreDataItemType -> {
                helper?.setText(R.id.tv_no_more_data, "${mContext.resources.getString(R.string.common_no_more_data)}")
            }

        }
    }
}
