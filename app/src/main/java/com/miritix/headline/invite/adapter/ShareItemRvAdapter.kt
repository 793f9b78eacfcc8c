/*
 * Binds share targets into cells, giving each cell the name and, when one is set, the drawable
 * from the ShareItemBean it holds.
 */
package com.miritix.headline.invite.adapter

import android.support.v4.content.ContextCompat
import com.miritix.headline.R
import com.miritix.headline.invite.bean.ShareItemBean
import com.miritix.headline.util.DisplayUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ShareItemRvAdapter(data: MutableList<Any>) :
        BaseQuickAdapter<Any, BaseViewHolder>(R.layout.rv_share_item, data) {
    override fun convert(helper: BaseViewHolder?, item: Any?) {
        // A null item or holder leaves the cell unbound.
        val shareItemBean = item as ShareItemBean?
        shareItemBean?.apply {
            helper?.let {
                // four items share one screen width
                val layoutParams = it.itemView.layoutParams
                // On a 1080-pixel-wide screen each cell is 270 pixels wide, whatever the number of
                // items.
                layoutParams.width = DisplayUtil.getScreenWidth() / 4
                it.itemView.layoutParams = layoutParams
                it.setText(R.id.mItemName, shareItemBean.itemName)
                // A null itemImage passes null, which clears any drawable left over from a
                // recycled cell.
                it.setImageDrawable(R.id.mItemIv,
                        itemImage?.let { itemImage -> ContextCompat.getDrawable(mContext, itemImage) })
            }
        }
    }
}
