/*
 * Binds SourceAppInfo entries to rv_source_app_item rows through BaseQuickAdapter, which calls
 * convert for each item. The app name goes into mSourceAppTv, and the icon is loaded into
 * mSourceAppIv with GlideUtil using the base class's mContext.
 */
package com.miritix.headline.mission.adapter

import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.mission.response.SourceAppInfo
import com.miritix.headline.util.GlideUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SourceAppRvAdapter(data: MutableList<SourceAppInfo>) : BaseQuickAdapter<SourceAppInfo,BaseViewHolder>(R.layout.rv_source_app_item,data){
    override fun convert(holder: BaseViewHolder?, item: SourceAppInfo?) {
        // A null item returns before any view is touched, and holder is nullable here, hence the
        // ?. calls.
        if (item == null) return

        holder?.setText(R.id.mSourceAppTv,item.appName)

        val icon = holder?.getView<ImageView>(R.id.mSourceAppIv)

        icon?.run {
            GlideUtil.loadImage(mContext,item.appIcon,this)
        }
    }
}
