/*
 * Binds each AppInfo into the rv_source_app_item row of a BaseQuickAdapter list: the app name goes
 * to the text view, and Glide loads the icon asynchronously into the image view.
 */
package com.miritix.headline.mission.adapter

import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.base.response.AppInfo
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AppInfoRvAdapter(data:List<AppInfo>):BaseQuickAdapter<AppInfo,BaseViewHolder>(R.layout.rv_source_app_item,data) {
    override fun convert(holder: BaseViewHolder?, item: AppInfo?) {
       // A null item binds nothing, so the row keeps whatever it showed before.
       if(item!=null ) {
           val sourceAppIv = holder?.getView<ImageView>(R.id.mSourceAppIv)
           holder?.setText(R.id.mSourceAppTv, item.appName)
           if (sourceAppIv != null) {

               Glide.with(mContext)
                   .asDrawable()
                   .load(item.appIconFile)
                   .into(sourceAppIv)
           }
       }
    }

}
