/*
 * Shows thumbnails of media picked for a post in a horizontal list; each thumbnail has a close
 * button whose clicks go to the adapter's item-child click listener.
 */
package com.miritix.headline.community.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.util.GlideUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.entity.LocalMedia

class SelectedResHorizontalRvAdapter(resourceList: MutableList<LocalMedia>) :
    BaseQuickAdapter<LocalMedia, BaseViewHolder>(R.layout.layout_resource_selected_item, resourceList) {
    override fun convert(helper: BaseViewHolder?, item: LocalMedia?) {
        val selectedImage = helper?.getView<ImageView>(R.id.img_selected_item)
        // The compressed file is preferred when its path is non-empty; otherwise the original path
        // is loaded.
        if (!TextUtils.isEmpty(item!!.compressPath)) {
            GlideUtil.loadImage(mContext, item.compressPath, selectedImage!!)
        } else {
            GlideUtil.loadImage(mContext, item.path, selectedImage!!)
        }
        helper!!.addOnClickListener(R.id.img_res_selected_close)
    }


}
