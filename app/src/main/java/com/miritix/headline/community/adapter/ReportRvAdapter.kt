/*
 * Lists report reasons; each item is a string resource ID that setText resolves into the row's
 * label, and a null item throws.
 */
package com.miritix.headline.community.adapter

import com.miritix.headline.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ReportRvAdapter(itemTvList: MutableList<Int>) :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.layout_report_recycle_item, itemTvList) {
    override fun convert(helper: BaseViewHolder?, item: Int?) {
        helper?.setText(R.id.tv_report_item, item!!)
    }
}
