/*
 * Binds history news rows, choosing among big-image, small-image, multi-image, no-image and
 * no-more-data layouts. getItemViewType picks the type from each entity's image list and writes it
 * back into the entity's type field, and convert then fills the matching layout from the same
 * list. Every item is cast to NewsBean.NewsBeanEntity in both convert and getItemViewType, so the
 * footer row must be that type as well.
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

/**
 * description: 历史资讯
 */
class NewsHistoryRvAdapter(data: MutableList<out MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * These values serve both as view types and as values stored in NewsBeanEntity.type, so
     * changing one also changes what getItemViewType writes into entities.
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

    override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
        val news = item as NewsBean.NewsBeanEntity?
        when (holder?.itemViewType) {
            bigImageType -> {
                val iv = holder.getView<ImageView>(R.id.mBigNewsIv)
                if (news != null) {
                    if (news.images != null && news.images!!.size == 1) {
                        for (image in news.images!!) {
                            // Only an hdpi image is loaded here. getItemViewType picks this layout
                            // only when the single image is hdpi, and a non-hdpi image gets the
                            // small layout instead.
                            if (image.hdpi)
                                GlideUtil.loadBigImage(mContext, image.url, iv)
                        }
                    }
                    holder.setText(R.id.mNewsTitle, news.title)
                    holder.setText(R.id.mBigNewsSubTitle, news.subTitle)
                }
            }
            smallImageType -> {
                val iv = holder.getView<ImageView>(R.id.mSmallNewsImage)
                if (news != null) {
                    // Runs only for exactly one image, the same single-image case that chose this
                    // layout.
                    if (news.images != null && news.images!!.size == 1) {
                        for (image in news.images!!) {
                            GlideUtil.loadSmallImage(mContext, image.url, iv)
                        }
                    }
                    holder.setText(R.id.mNewsTitle, news.title)
                    holder.setText(R.id.mSmallNewsSubTitle, news.subTitle)
                }
            }
            multiImagesType -> {
                val iv1 = holder.getView<ImageView>(R.id.mMultiNewsCover1)
                val iv2 = holder.getView<ImageView>(R.id.mMultiNewsCover2)
                val iv3 = holder.getView<ImageView>(R.id.mMultiNewsCover3)

                if (news != null) {
                    if (news.images != null) {
                        val imageSize = news.images!!.size
                        // Two images fill the first two covers and clear the third, three fill all
                        // three; any other count leaves the covers unchanged.
                        when (imageSize) {
                            2 -> {
                                for (i in 0 until imageSize) {
                                    GlideUtil.loadSmallImage(mContext, news.images!![0].url, iv1)
                                    GlideUtil.loadSmallImage(mContext, news.images!![1].url, iv2)
                                }
                                // Clearing the third cover keeps a recycled view from still
                                // showing an image left over from an earlier three-image row.
                                Glide.with(mContext).clear(iv3)
                            }
                            3 -> {
                                for (i in 0 until imageSize) {
                                    GlideUtil.loadSmallImage(mContext, news.images!![0].url, iv1)
                                    GlideUtil.loadSmallImage(mContext, news.images!![1].url, iv2)
                                    GlideUtil.loadSmallImage(mContext, news.images!![2].url, iv3)
                                }
                            }
                        }
                    }
                    holder.setText(R.id.mNewsTitle, news.title)
                    holder.setText(R.id.mMultiNewsSubTitle, news.subTitle)
                }
            }
            noMoreDataType -> {
                holder.setText(R.id.tv_no_more_data, mContext.resources.getString(R.string.common_no_more_data))
            }
            noImageType ->{
                if (news != null) {
                    holder.setText(R.id.mNewsTitle, news.title)
                    holder.setText(R.id.mNewsSubTitle, news.subTitle)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (getData().size > 0) {
            val newsBeanEntity = getData()[position] as NewsBean.NewsBeanEntity

            // Footer entries are recognised by their type field but reported by their itemType.
            if (newsBeanEntity.type == noMoreDataType) {
                return newsBeanEntity.itemType
            }
            val images = newsBeanEntity.images
            // An empty list means the no-image layout. A null list skips every check below and,
            // like four or more images, falls through to the base adapter's type.
            if (images != null && images.size == 0) {
                newsBeanEntity.type = noImageType
                return noImageType
            }

            if (images != null && images.size == 1) {
                // One image with hdpi true gives type 1 (big layout) and with hdpi false gives 2
                // (small layout); two or three images give 3.
                return if (images[0].hdpi) {
                    newsBeanEntity.type = bigImageType
                    bigImageType
                } else {
                    newsBeanEntity.type = smallImageType
                    smallImageType
                }
            } else if (images != null && images.size in 2..3) {
                newsBeanEntity.type = multiImagesType
                return multiImagesType
            }
        }
        // Reached for empty data, a null image list, or four or more images; the base adapter then
        // supplies the type.
        return super.getItemViewType(position)
    }


}
