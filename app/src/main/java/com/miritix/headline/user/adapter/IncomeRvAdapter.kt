/*
 * Binds reward log rows in a list through the multi-item adapter, which picks a layout from each
 * item's item type: 1 maps to the income row and 2 to the no-more-data footer. Every item is cast
 * to RewardLog before its type is checked, so footer entries must also be RewardLog instances or
 * null.
 */
package com.miritix.headline.user.adapter

import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.user.response.RewardLog
import com.miritix.headline.util.GlideUtil
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * description: 收益明细
 */
class IncomeRvAdapter(data: MutableList<out MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    private val incomeType = 1
    private val noMoreDataType = 2

    init {
        addItemType(incomeType, R.layout.layout_income_item)
        addItemType(noMoreDataType, R.layout.layout_no_more_data)
    }

    override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
        val incomeLog = item as RewardLog?
        when (holder?.itemViewType) {
            incomeType -> {
                val cover = holder.getView<ImageView>(R.id.mIncomeIv)
                // The !! requires a non-null log and image on income rows; if either is null, this
                // line throws before any text is set.
                GlideUtil.loadImageWithPlaceholder(mContext, incomeLog?.image!!, R.drawable.ic_placeholder_big, cover)
                holder.setText(R.id.mIncomeDesc, incomeLog.description)
                holder.setText(R.id.mIncomeTimeTv, incomeLog.createTime)
                holder.setText(R.id.mIncomeAmountTv, incomeLog.reward)
            }
            noMoreDataType -> {
                holder.setText(R.id.tv_no_more_data, mContext.resources.getString(R.string.common_no_more_data))
            }
        }
    }
}
