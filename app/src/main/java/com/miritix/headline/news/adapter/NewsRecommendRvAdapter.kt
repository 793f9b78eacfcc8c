/*
 * Renders a list of recommended news rows mixed with small native ads. This adapter has no
 * view-type logic of its own: the type each item reports selects one of the four layouts
 * registered in init, and convert fills it. Ad rows bind only when NativeADLoader holds the
 * matching detail helper for that network.
 */
package com.miritix.headline.news.adapter

import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.ad.adhelper.nativeAd.singletonHelper.SingletonGLNativeADHelper as NativeADLoader
import com.miritix.headline.ad.nativead.AdmobNativeAdHelper
import com.miritix.headline.ad.nativead.FacebookNativeAdHelper
import com.miritix.headline.news.response.NewsDetailResponse
import com.miritix.headline.news.viewModel.NewsRecommendVM
import com.miritix.headline.util.GlideUtil
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.mintegral.msdk.out.Campaign

/**
 * news recommend rv adapter
 */
class NewsRecommendRvAdapter(data: MutableList<NewsRecommendVM>) : BaseMultiItemQuickAdapter<NewsRecommendVM, BaseViewHolder>(data) {

    /**
     * The ad codes 5 to 7 are the same numbers the feed adapter uses for its Admob, Facebook and
     * Mintegral rows, but here they map to the small ad layouts.
     */
    private val typeRecommend = 1
    private val typeAdmobSmall = 5
    private val typeFacebookSmall = 6
    private val typeMintegralSmall = 7

    init {
        addItemType(typeRecommend, R.layout.layout_news_recommend_item)
        addItemType(typeAdmobSmall, R.layout.layout_admob_native_small_item)
        addItemType(typeFacebookSmall, R.layout.layout_facebook_native_ad_small)
        addItemType(typeMintegralSmall, R.layout.layout_mtg_native_small_item)

    }

    override fun convert(helper: BaseViewHolder?, item: NewsRecommendVM?) {
        when (helper?.itemViewType) {
            typeRecommend -> {
                val imageView = helper.getView<ImageView>(R.id.mRecommendNewsImage)
                // Every URL in images is loaded, one after another, into the same ImageView. An
                // empty list loads nothing, but the title and subtitle are still set.
                item?.entityItem?.run {
                    this.images.forEach {
                        GlideUtil.loadSmallImage(mContext!!, it.url, imageView)
                    }
                    helper.setText(R.id.mRecommendNewsTitle, this.title)
                    helper.setText(R.id.mRecommendNewsSubTitle, this.subTitle)
                }
            }
            // Admob casts to a nullable type, so a missing ad is passed on as null. The Facebook
            // and Mintegral casts below are to non-null types and throw when the ad is missing.
            typeAdmobSmall -> {
                NativeADLoader.detailAdmobHelper?.run {
                    AdmobNativeAdHelper.bindSmallAdmobAd(helper.itemView, item?.ad?.ad as UnifiedNativeAd?)

                }
            }
            typeFacebookSmall -> {
                NativeADLoader.detailFacebookHelper?.run {
                    FacebookNativeAdHelper.bindSmallFacebookAd(helper.itemView, item?.ad?.ad as NativeAd)
                }
            }
            typeMintegralSmall -> {
                NativeADLoader.detailMintegralHelper?.run {
                    this.bindSmallAdView(helper.itemView, item?.ad?.ad as Campaign)
                }
            }
        }


    }
}
