/*
 * Renders the recommended-video rows, mixed with native ads from three ad sources, using small
 * layouts. Layouts are registered per view type in init, and convert branches on the row's type.
 * This list has no footer or Gallop type. Ad rows rely on the loader's detail helpers and on the
 * small ad binders.
 */
package com.miritix.headline.video.adapter

import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.ad.adhelper.nativeAd.singletonHelper.SingletonGLNativeADHelper as NativeADLoader
import com.miritix.headline.ad.nativead.AdmobNativeAdHelper
import com.miritix.headline.ad.nativead.FacebookNativeAdHelper
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.video.viewmodel.VideoEntityVM
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.mintegral.msdk.out.Campaign

class VideoRecommendRvAdapter(data: List<VideoEntityVM>) : BaseMultiItemQuickAdapter<VideoEntityVM, BaseViewHolder>(data) {

    private val itemTypeVideo = 1
    private val itemTypeAdmob = 5
    private val itemTypeFacebook = 6
    private val itemTypeMtg = 7

    init {
        addItemType(itemTypeVideo, R.layout.layout_recommend_video_item)
        addItemType(itemTypeAdmob, R.layout.layout_admob_native_small_item)
        addItemType(itemTypeFacebook, R.layout.layout_facebook_native_ad_small)
        addItemType(itemTypeMtg, R.layout.layout_mtg_native_small_item)
    }

    override fun convert(holder: BaseViewHolder?, item: VideoEntityVM?) {
        when (holder?.itemViewType) {
            itemTypeVideo -> {
                val imgView = holder.getView<ImageView>(R.id.thumbnail)
                // With a null item or entityItem the row is left unbound and gets no click
                // registration.
                item?.let {
                    it.entityItem?.let {
                        GlideUtil.loadSmallImage(mContext, it.imgUrl, imgView)
                        holder.setText(R.id.title, it.title)
                        // Registers the row container as a child click target, so taps on it are
                        // reported through the adapter's item child click listener.
                        holder.addOnClickListener(R.id.recommend_video_rl)
                    }
                }
            }

            itemTypeAdmob -> {
                // Binds only when the detail Admob helper exists, and the nullable cast lets a
                // null payload through.
                if (NativeADLoader.detailAdmobHelper != null)
                    AdmobNativeAdHelper.bindSmallAdmobAd(holder.itemView, item?.ad?.ad as UnifiedNativeAd?)
            }

            itemTypeFacebook -> {
                if (NativeADLoader.detailFacebookHelper != null)
                    FacebookNativeAdHelper.bindSmallFacebookAd(holder.itemView, item?.ad?.ad as NativeAd)
            }

            itemTypeMtg -> {
                NativeADLoader.detailMintegralHelper?.bindSmallAdView(holder.itemView, item?.ad?.ad as Campaign)
            }

        }
    }
}
