/*
 * Ranks hot search terms, numbering each row from 1 and tinting the number by rank.
 */
package com.miritix.headline.community.adapter

import com.miritix.headline.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchHotGridRvAdapter(list: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_hot_search_item, list) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.run {
            // Positions 0, 1 and 2 each get their own colour, and every later row shares a fourth,
            // so the top three stand out.
            this.setTextColor(
                R.id.tv_num, mContext.resources.getColor(
                    when (this.position) {
                        0 -> {
                            R.color.color_EF0D31
                        }
                        1 -> {
                            R.color.color_FD8F20
                        }
                        2 -> {
                            R.color.color_FBCD14
                        }
                        else -> {
                            R.color.color_D2D2D2
                        }
                    }
                )
            )
            // Position is zero-based, so the first row shows 1 and position 4 shows 5 in the
            // shared colour.
            this.setText(R.id.tv_num, (this.position + 1).toString())
            this.setText(R.id.tv_title, item)
        }
    }
}
