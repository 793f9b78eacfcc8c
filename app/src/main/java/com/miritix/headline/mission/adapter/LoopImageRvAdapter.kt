/*
 * Binds each CarouselList entry to the single image view in layout_loop_image_item, loading its
 * imageUrl through GlideUtil with the large placeholder drawable.
 */
package com.miritix.headline.mission.adapter

import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.mission.response.CarouselList
import com.miritix.headline.util.GlideUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LoopImageRvAdapter(data: MutableList<CarouselList>)
    :BaseQuickAdapter<CarouselList,BaseViewHolder>(R.layout.layout_loop_image_item,data)
{

    override fun convert(holder: BaseViewHolder?, item: CarouselList?) {
        val image = holder?.getView<ImageView>(R.id.mLoopImage)
        // A null item binds nothing, but a null holder with a non-null item throws at the forced
        // non-null image below.
        if (item != null) {
                GlideUtil.loadImageWithPlaceholder(mContext,item.imageUrl,R.drawable.ic_placeholder_big,image!!)
        }
    }

}
