/*
 * Shows past search terms, copied from the given set into a list in the set's iteration order; a
 * null set passes null as the data.
 */
package com.miritix.headline.community.adapter

import com.miritix.headline.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchHistoryGridRvAdapter(set: Set<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_search_history_item, set?.toMutableList()) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.tv_history, item!!)
    }
}
