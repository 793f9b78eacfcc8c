/*
 * Binds a mixed list of rank rows and a no-more-data row, picking each row's layout by its item
 * type (1 or 2, registered in init). Rank rows show the position, name and gold, and expose a
 * share icon for click handling.
 */
package com.miritix.headline.invite.adapter

import com.miritix.headline.R
import com.miritix.headline.invite.response.RanksInfo
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

class ApprenticeRvAdapter(data: MutableList<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    private val apprenticeItemType = 1
    private val noMoreDataItemType = 2

    init {
        addItemType(apprenticeItemType, R.layout.layout_apprentice_item)
        addItemType(noMoreDataItemType, R.layout.layout_no_more_data)
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        val apprentice = item as RanksInfo?
        when (helper?.itemViewType) {
            apprenticeItemType -> {
                apprentice?.let {
                    // The rank shown is the item's index in data plus one, so the first row reads
                    // 1 and the tenth reads 10.
                    helper.setText(R.id.mRankNum, (data.indexOf(apprentice) + 1).toString())
                    helper.setText(R.id.mRankNickname, it.name)
                    helper.setText(R.id.mRankCoin, it.gold)
                }
                // Clicks on mShareIv go to the adapter's child-click listener, not to the
                // item-click listener.
                helper.addOnClickListener(R.id.mShareIv)
            }
            noMoreDataItemType -> {
                helper.setText(R.id.tv_no_more_data, mContext.resources.getString(R.string.common_no_more_data))
            }
        }
    }
}
