/*
 * Shows each gift card as a cover image in a RecyclerView list with a single layout, loading the
 * card's image URL through GlideUtil with a large placeholder.
 */
package com.miritix.headline.wallet.adapter

import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.wallet.response.GiftCardsInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RedeemCardRvAdapter(data:MutableList<GiftCardsInfo>) :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.layout_redeem_card_cover_item, data) {

    override fun convert(helper: BaseViewHolder?, item: Any?) {
        // The image URL is asserted non-null, so a card with no image throws when it is bound.
        val info: GiftCardsInfo? = item as GiftCardsInfo?
        GlideUtil.loadImageWithPlaceholder(mContext, info?.image!!, R.drawable.ic_placeholder_big, helper?.getView<ImageView>(R.id.cover)!!)

    }
}
