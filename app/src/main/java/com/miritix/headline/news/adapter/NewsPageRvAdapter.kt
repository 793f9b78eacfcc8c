/*
 * Renders a news feed in which news rows and native ad rows share one list. getItemViewType sorts
 * each news entry by how many images it has and by the first image's hdpi flag, and records the
 * result in the view model's vmType. convert then fills the layout that init registered for that
 * code. Titles are colored by read state from SpUtils. Ad rows pass the item's ad payload to the
 * binder for its ad network, but only when NativeADLoader holds a helper for that network.
 */
package com.miritix.headline.news.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.ad.bean.GLNativeBean
import com.miritix.headline.ad.adhelper.nativeAd.singletonHelper.SingletonGLNativeADHelper as NativeADLoader
import com.miritix.headline.ad.nativead.AdmobNativeAdHelper
import com.miritix.headline.ad.nativead.FacebookNativeAdHelper
import com.miritix.headline.ad.nativead.GallopNativeAdHelper
import com.miritix.headline.news.response.NewsBean
import com.miritix.headline.news.viewModel.NewsBeanEntityVM
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.util.SpUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.mintegral.msdk.out.Campaign

/**
 * news list rv adapter
 */
class NewsPageRvAdapter(data: MutableList<NewsBeanEntityVM>) : BaseMultiItemQuickAdapter<NewsBeanEntityVM, BaseViewHolder>(data) {


    /**
     * getItemViewType returns only codes 1, 2, 3 and 9 itself. Codes 4 to 8 are reached only
     * through the type the view model already carries, either by the entity-type-4 path or by the
     * superclass fallback.
     */
    private val typeBigImage = 1
    private val typeSmallImage = 2
    private val typeMultiImages = 3
    private val typeNoMoreData = 4
    private val typeAdmobBig = 5
    private val typeFacebookBig = 6
    private val typeMintegralBig = 7
    private val typeGallopBig = 8
    private val typeNoImage = 9

    /**
     * Each code is tied to the layout whose view ids the matching convert branch looks up, so a
     * code and its layout must change together.
     */
    init {
        addItemType(typeBigImage, R.layout.layout_news_item_big_image)
        addItemType(typeSmallImage, R.layout.layout_news_item_small_image)
        addItemType(typeMultiImages, R.layout.layout_news_item_multi_images)
        addItemType(typeNoMoreData, R.layout.layout_no_more_data)
        addItemType(typeAdmobBig, R.layout.layout_admob_native_big_item)
        addItemType(typeFacebookBig, R.layout.layout_facebook_native_big_item)
        addItemType(typeMintegralBig, R.layout.layout_mtg_native_big_item)
        addItemType(typeGallopBig, R.layout.layout_gallop_native_big_item)
        addItemType(typeNoImage, R.layout.layout_news_item_no_image)
    }

    /**
     * Dispatches on the holder's view type rather than on the item, so the branch follows what
     * getItemViewType returned for this position. A null helper matches no branch, and nothing is
     * bound.
     */
    override fun convert(helper: BaseViewHolder?, item: NewsBeanEntityVM?) {
        when (helper?.itemViewType) {

            typeNoImage -> {
                if (item != null) {
                    helper.setText(R.id.mNewsTitle, item.entityItem?.title)
                    helper.setText(R.id.mNewsSubTitle, item.entityItem?.subTitle)
                    // Read coloring runs only for a non-empty newsId. Read titles get
                    // tab_item_text_color and unread titles get color_000000. A null answer leaves
                    // the title's current color as it is. The later branches repeat this same
                    // logic.
                    item.entityItem?.newsId?.takeIf { it.isNotEmpty() }?.run {
                        val isRead: Boolean? = isNewsRead(item.entityItem!!.newsId!!)
                        if (isRead != null) {
                            if (isRead) {
                                helper.setTextColor(R.id.mNewsTitle, ContextCompat.getColor(mContext!!, R.color.tab_item_text_color))
                            } else {
                                helper.setTextColor(R.id.mNewsTitle, ContextCompat.getColor(mContext!!, R.color.color_000000))
                            }
                        }
                    }
                }
            }
            typeBigImage -> {
                val mBigNewsIv = helper.getView<ImageView>(R.id.mBigNewsIv)
                if (item != null) {
                    // The image is shown only when the list holds exactly one image, and only
                    // images flagged hdpi are loaded, which matches getItemViewType sending a
                    // single hdpi image here. A null list hides the view. A list of any other size
                    // leaves the view's visibility and content unchanged.
                    item.entityItem?.images?.run {
                        if (size == 1) {
                            mBigNewsIv.visibility = View.VISIBLE
                            this.forEach {
                                if (it.hdpi) {
                                    GlideUtil.loadBigImage(mContext!!, it.url, mBigNewsIv)
                                }
                            }
                        }
                    } ?: let {
                        mBigNewsIv.visibility = View.GONE
                    }

                    helper.setText(R.id.mNewsTitle, item.entityItem?.title)
                    helper.setText(R.id.mBigNewsSubTitle, item.entityItem?.subTitle)
                    item.entityItem?.newsId?.takeIf { it.isNotEmpty() }?.run {
                        val isRead: Boolean? = isNewsRead(item.entityItem!!.newsId!!)
                        if (isRead != null) {
                            if (isRead) {
                                helper.setTextColor(R.id.mNewsTitle, ContextCompat.getColor(mContext!!, R.color.tab_item_text_color))
                            } else {
                                helper.setTextColor(R.id.mNewsTitle, ContextCompat.getColor(mContext!!, R.color.color_000000))
                            }
                        }
                    }
                }
            }
            typeSmallImage -> {
                val mSmallNewsImage = helper.getView<ImageView>(R.id.mSmallNewsImage)
                if (item != null) {
                    // Loads only when there is exactly one image. With any other count, nothing is
                    // loaded into mSmallNewsImage.
                    item.entityItem?.images?.takeIf { it.size == 1 }?.run {
                        this.forEach {
                            GlideUtil.loadSmallImage(mContext!!, it.url, mSmallNewsImage)
                        }
                    }

                    helper.setText(R.id.mNewsTitle, item.entityItem?.title)
                    helper.setText(R.id.mSmallNewsSubTitle, item.entityItem?.subTitle)
                    item.entityItem?.newsId?.takeIf { it.isNotEmpty() }?.run {
                        val isRead: Boolean? = isNewsRead(item.entityItem!!.newsId!!)
                        if (isRead != null) {
                            if (isRead) {
                                helper.setTextColor(R.id.mNewsTitle, ContextCompat.getColor(mContext!!, R.color.tab_item_text_color))
                            } else {
                                helper.setTextColor(R.id.mNewsTitle, ContextCompat.getColor(mContext!!, R.color.color_000000))
                            }
                        }
                    }
                }

            }
            typeMultiImages -> {
                val mMultiNewsCover1 = helper.getView<ImageView>(R.id.mMultiNewsCover1)
                val mMultiNewsCover2 = helper.getView<ImageView>(R.id.mMultiNewsCover2)
                val mMultiNewsCover3 = helper.getView<ImageView>(R.id.mMultiNewsCover3)

                // Covers 1 and 2 are filled for lists of two or three images, and cover 3 only for
                // three. Other sizes load nothing into any cover.
                if (item != null) {
                    item.entityItem?.images?.run {
                        when (this.size) {
                            // Each forEach pass reloads the same fixed indexes, so the loads
                            // repeat once per image; with 2 images the third cover is cleared of
                            // what a recycled row showed there.
                            2 -> {
                                this.forEach {
                                    GlideUtil.loadSmallImage(mContext!!, this[0].url, mMultiNewsCover1)
                                    GlideUtil.loadSmallImage(mContext!!, this[1].url, mMultiNewsCover2)
                                }
                                Glide.with(mContext!!).clear(mMultiNewsCover3)
                                mMultiNewsCover3.setImageDrawable(null)
                            }
                            3 -> this.forEach {
                                GlideUtil.loadSmallImage(mContext!!, this[0].url, mMultiNewsCover1)
                                GlideUtil.loadSmallImage(mContext!!, this[1].url, mMultiNewsCover2)
                                GlideUtil.loadSmallImage(mContext!!, this[2].url, mMultiNewsCover3)
                            }
                        }
                    }

                    helper.setText(R.id.mNewsTitle, item.entityItem?.title)
                    helper.setText(R.id.mMultiNewsSubTitle, item.entityItem?.subTitle)
                    item.entityItem?.newsId?.takeIf { it.isNotEmpty() }?.run {
                        val isRead: Boolean? = isNewsRead(item.entityItem!!.newsId!!)
                        if (isRead != null) {
                            if (isRead) {
                                helper.setTextColor(R.id.mNewsTitle, ContextCompat.getColor(mContext!!, R.color.tab_item_text_color))
                            } else {
                                helper.setTextColor(R.id.mNewsTitle, ContextCompat.getColor(mContext!!, R.color.color_000000))
                            }
                        }
                    }
                }
            }
            // Footer row marking the end of the list; only its text is set.
            typeNoMoreData -> {
                helper.setText(R.id.tv_no_more_data, mContext!!.resources.getString(R.string.common_no_more_data))
            }
            // Each ad branch binds only if NativeADLoader has a non-null helper for that network,
            // and it casts the view model's ad payload to that network's ad class. The Admob cast
            // is to a nullable type, so a missing ad is passed through as null. The other casts
            // are to non-null types and throw when the ad is missing.
            typeAdmobBig -> {
                NativeADLoader.admobHelper?.run {
                    AdmobNativeAdHelper.bindAdmobAd(helper.itemView, item?.ad?.ad as UnifiedNativeAd?)
                }
            }
            typeFacebookBig -> {
                NativeADLoader.facebookHelper?.run {
                    FacebookNativeAdHelper.bindFacebookAd(helper.itemView, item?.ad?.ad as NativeAd)
                }
            }
            typeMintegralBig -> {
                NativeADLoader.mintegralHelper?.run {
                    // Mintegral is bound through the helper instance itself, while the other
                    // networks use static binder methods.
                    this.bindNativeAdView(helper.itemView, item?.ad?.ad as Campaign)
                }
            }
            typeGallopBig -> {
                NativeADLoader.gallopHelper?.run {
                    GallopNativeAdHelper.bindAdView(mContext!!, helper.itemView, item?.ad?.ad as GLNativeBean.Ad)
                }
            }
        }
    }

    /**
     * Reads the flag from the shared SpUtils instance. A null result makes every convert branch
     * skip the color change.
     */
    private fun isNewsRead(newsId: String): Boolean? {
        return SpUtils.getInstance().isNewsRead(newsId)
    }

    /**
     * Chooses the row layout from the entity's images and, as a side effect, writes the choice
     * into vmType every time the type is queried. For example, one image with hdpi true gives 1
     * (big), one image with hdpi false gives 2 (small), zero images give 9, and two or three give
     * 3. Four images or a null list fall back to the superclass, and vmType is not set.
     */
    override fun getItemViewType(position: Int): Int {
        // An empty data list goes to the superclass instead of indexing data[position].
        if (data.size <= 0) {
            return super.getItemViewType(position)
        }
        val entityItem = data[position].entityItem
        // entries of type 4 keep the view type already set on their view model
        if (entityItem != null && entityItem.type == 4) {
            return data[position].itemType
        }

        // Only an empty, non-null list means a text-only row. A null list fails this check and
        // each one after it, and ends at the superclass fallback.
        if (entityItem?.images != null && entityItem.images.size == 0) {
            data[position].vmType = typeNoImage
            return typeNoImage
        }

        if (entityItem?.images?.size == 1) {
            // With a single image, its hdpi flag alone decides between big and small. This matches
            // the hdpi filter in convert's big-image branch.
            return if (entityItem.images[0].hdpi) {
                data[position].vmType = typeBigImage
                typeBigImage
            } else {
                data[position].vmType = typeSmallImage
                typeSmallImage
            }
        }
        // The range check is true only for a non-null size of 2 or 3. Every other case, including
        // a null images list, takes the superclass type.
        return if (entityItem?.images?.size in 2..3) {
            data[position].vmType = typeMultiImages
            typeMultiImages
        } else {
            super.getItemViewType(position)
        }
    }

    /**
     * Returns the base adapter's count unchanged.
     */
    override fun getItemCount(): Int {
        return super.getItemCount()
    }
}
