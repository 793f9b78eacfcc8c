/*
 * Fills the same rv_source_app_item layout as SourceAppRvAdapter, but from UploadedAppInfo
 * entries. convert puts the app name into mSourceAppTv and loads the icon through GlideUtil into
 * mSourceAppIv. It takes a read-only List where SourceAppRvAdapter takes a MutableList.
 */
package com.miritix.headline.mission.adapter

import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.mission.response.UploadedAppInfo
import com.miritix.headline.util.GlideUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class UploadedAppRvAdapter(data: List<UploadedAppInfo>)
    : BaseQuickAdapter<UploadedAppInfo,BaseViewHolder>(R.layout.rv_source_app_item,data){

    override fun convert(holder: BaseViewHolder?, item: UploadedAppInfo?) {
        // A null item returns before any view is touched, and holder is nullable in this
        // signature, hence the ?. calls.
        if (item == null) return

        holder?.setText(R.id.mSourceAppTv,item.appName)

        val icon = holder?.getView<ImageView>(R.id.mSourceAppIv)

        icon?.run {
            GlideUtil.loadImage(mContext,item.appIcon,this)
        }
    }
}
