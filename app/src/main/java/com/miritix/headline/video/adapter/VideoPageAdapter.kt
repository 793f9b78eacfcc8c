/*
 * Renders one mixed list of video rows, an end-of-list footer and native ads from four ad sources,
 * each with its own layout. The view type of each row picks its layout from the table built in
 * init. convert then binds the row by branching on that same type. Ad rows are bound only when the
 * matching helper on the shared native ad loader is present. Each ad branch casts the item's ad
 * payload to that source's ad class.
 */
package com.miritix.headline.video.adapter

import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.ad.bean.GLNativeBean
import com.miritix.headline.ad.adhelper.nativeAd.singletonHelper.SingletonGLNativeADHelper as NativeADLoader
import com.miritix.headline.ad.nativead.AdmobNativeAdHelper
import com.miritix.headline.ad.nativead.FacebookNativeAdHelper
import com.miritix.headline.ad.nativead.GallopNativeAdHelper
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.video.viewmodel.VideoEntityVM
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.mintegral.msdk.out.Campaign

class VideoPageAdapter(data: List<VideoEntityVM>) : BaseMultiItemQuickAdapter<VideoEntityVM, BaseViewHolder>(data) {

    /**
     * A row needs a view type equal to one of these codes to get a layout and to be bound in
     * convert.
     */
    private val itemTypeVideo = 1
    private val itemTypeNoMoreData = 2
    private val itemTypeAdmob = 5
    private val itemTypeFacebook = 6
    private val itemTypeMtg = 7
    private val itemTypeGallop = 8

    init {
        addItemType(itemTypeVideo, R.layout.layout_news_video_item)
        addItemType(itemTypeNoMoreData, R.layout.layout_no_more_data)
        addItemType(itemTypeAdmob, R.layout.layout_admob_native_big_item)
        addItemType(itemTypeFacebook, R.layout.layout_facebook_native_big_item)
        addItemType(itemTypeMtg, R.layout.layout_mtg_native_big_item)
        addItemType(itemTypeGallop, R.layout.layout_gallop_native_big_item)
    }


    /**
     * A row whose type matches no branch is left as inflated, with nothing bound.
     */
    override fun convert(holder: BaseViewHolder?, item: VideoEntityVM?) {
        when (holder?.itemViewType) {
            itemTypeVideo -> {//视频视图
                val imgView = holder.getView<ImageView>(R.id.video_thumbnail)
                // When the item or its entityItem is null, the thumbnail and title are left as
                // they were on the view.
                item?.let {
                    it.entityItem?.let {
                        GlideUtil.loadBigImage(mContext, it.imgUrl, imgView)
                        holder.setText(R.id.title, it.title)
                    }
                }
            }

            itemTypeNoMoreData -> {
                holder.setText(R.id.tv_no_more_data, mContext.resources.getString(R.string.common_no_more_data))
            }

            itemTypeAdmob -> {
                if (NativeADLoader.admobHelper != null) {
                    AdmobNativeAdHelper
                            .bindAdmobAd(holder.itemView, item?.ad?.ad as UnifiedNativeAd?)
                }
            }

            itemTypeFacebook -> {
                if (NativeADLoader.facebookHelper != null) {
                    // The non-null cast requires the payload to be a Facebook NativeAd, while the
                    // Admob branch above uses a nullable cast.
                    FacebookNativeAdHelper
                            .bindFacebookAd(holder.itemView, item?.ad?.ad as NativeAd)
                }
            }

            itemTypeMtg -> {
                // The safe call skips binding when no Mintegral helper is loaded, and the payload
                // must be a Campaign.
                NativeADLoader.mintegralHelper?.bindNativeAdView(holder.itemView, item?.ad?.ad as Campaign)
            }

            itemTypeGallop -> {
                if (NativeADLoader.gallopHelper != null)
                    GallopNativeAdHelper.bindAdView(mContext, holder.itemView, item?.ad?.ad as GLNativeBean.Ad)
            }

        }
    }

}
