/*
 * Binds saved news entries to one of five row layouts: a big cover, a small cover, multiple
 * covers, no image, and a "no more data" footer. getItemViewType looks at each entity's image
 * list, picks a layout type and writes that choice back into the entity's type field. convert then
 * switches on the holder's view type to fill the title, subtitle and covers, loading images
 * through GlideUtil. Entries already marked with the footer type skip image classification. A null
 * image list or more than three images falls back to the base adapter's type.
 */
package com.miritix.headline.user.adapter

import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.news.response.NewsBean
import com.miritix.headline.util.GlideUtil
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

class NewsSavedRvAdapter(data: MutableList<out MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * These values are both registered with addItemType and returned by getItemViewType, so each
     * must stay paired with its layout; noMoreDataType is also matched against the entity's type
     * field.
     */
    private val bigImageType = 1
    private val smallImageType = 2
    private val multiImagesType = 3
    private val noMoreDataType = 4
    private val noImageType = 5

    init {

        addItemType(bigImageType, R.layout.layout_news_item_big_image)
        addItemType(smallImageType, R.layout.layout_news_item_small_image)
        addItemType(multiImagesType, R.layout.layout_news_item_multi_images)
        addItemType(noMoreDataType, R.layout.layout_no_more_data)
        addItemType(noImageType, R.layout.layout_news_item_no_image)
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        // Any item that is not a NewsBeanEntity yields null, so the image-row branches below set
        // nothing and only the footer branch still fills its text.
        val newsBean = (item as? NewsBean.NewsBeanEntity)
        when (helper?.itemViewType) {
            bigImageType -> {
                val ivNewsCover: ImageView = helper.getView(R.id.mBigNewsIv)

                newsBean?.let {
                    val images = it.images
                    // The cover is loaded only when the single image has hdpi set, which
                    // getItemViewType already required before choosing the big layout.
                    if (images != null && images.size == 1) {
                        for (image in images) {
                            if (image.hdpi) {
                                GlideUtil.loadBigImage(mContext, image.url, ivNewsCover)
                            }
                        }
                    }


                    helper.setText(R.id.mNewsTitle, it.title)
                    helper.setText(R.id.mBigNewsSubTitle, it.subTitle)
                }
            }
            smallImageType -> {
                val ivNewsCover: ImageView = helper.getView(R.id.mSmallNewsImage)
                newsBean?.let {

                    val images = it.images
                    // Unlike the big layout, this loads the single image without checking hdpi;
                    // this layout is chosen for a one-image entry whose hdpi is false.
                    if (images != null && images.size == 1) {
                        for (image in images) {
                            GlideUtil.loadSmallImage(mContext, image.url, ivNewsCover)
                        }
                    }

                    helper.setText(R.id.mNewsTitle, it.title)
                    helper.setText(R.id.mSmallNewsSubTitle, it.subTitle)
                }
            }
            multiImagesType -> {
                val ivNews1: ImageView = helper.getView(R.id.mMultiNewsCover1)
                val ivNews2: ImageView = helper.getView(R.id.mMultiNewsCover2)
                val ivNews3: ImageView = helper.getView(R.id.mMultiNewsCover3)

                newsBean?.let {

                    val images = it.images
                    // With exactly two images only the first two views are filled, and the third
                    // cover is cleared of whatever a recycled holder last showed.
                    if (images != null && images.size in 2..2) {
                        for (image in images) {
                            GlideUtil.loadSmallImage(mContext, images[0].url, ivNews1)
                            GlideUtil.loadSmallImage(mContext, images[1].url, ivNews2)
                        }
                        Glide.with(mContext).clear(ivNews3)
                    } else if (images != null && images.size == 3) {
                        for (image in images) {
                            GlideUtil.loadSmallImage(mContext, images[0].url, ivNews1)
                            GlideUtil.loadSmallImage(mContext, images[1].url, ivNews2)
                            GlideUtil.loadSmallImage(mContext, images[2].url, ivNews3)
                        }
                    }


                    helper.setText(R.id.mNewsTitle, it.title)
                    helper.setText(R.id.mMultiNewsSubTitle, it.subTitle)
                }
            }
            noImageType -> {
                newsBean?.let {
                    helper.setText(R.id.mNewsTitle, it.title)
                    helper.setText(R.id.mNewsSubTitle, it.subTitle)
                }
            }
            noMoreDataType -> {
                // The footer shows only a fixed string resource and ignores the item's contents.
                helper.setText(R.id.tv_no_more_data, mContext.resources.getString(R.string.common_no_more_data))
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With an empty list the type comes from the base adapter.
        if (data!!.size <= 0) return super.getItemViewType(position)
        // This cast is unchecked, so every entry in data must be a NewsBeanEntity or this throws
        // ClassCastException.
        val newsBean = data[position] as NewsBean.NewsBeanEntity


        // An entry whose type field already holds the footer marker returns its itemType directly,
        // so footers are never reclassified by images.
        if (newsBean.type == noMoreDataType) return newsBean.itemType


        //无图模式
        if (newsBean.images != null && newsBean.images!!.size == 0) {
            // Each branch also stores its choice in the entity's type field, so the field reflects
            // the layout last picked. For example, an empty image list gives type 5.
            newsBean.type = noImageType
            return noImageType
        }

        // For example, one image with hdpi true gives type 1, and one image with hdpi false gives
        // type 2.
        if (newsBean.images != null && newsBean.images!!.size == 1) {
            if (newsBean.images!![0].hdpi) {
                newsBean.type = bigImageType
                return bigImageType
            } else {
                newsBean.type = smallImageType
                return smallImageType
            }
        }

        // A null list makes the left side null, which is not in 2..3. Two or three images give
        // type 3, while four images fall through to the base type.
        if (newsBean.images?.size in 2..3) {
            newsBean.type = multiImagesType
            return multiImagesType
        }
        return super.getItemViewType(position)
    }
}
