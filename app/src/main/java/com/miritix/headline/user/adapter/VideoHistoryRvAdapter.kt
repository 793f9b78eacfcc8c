/*
 * Fills watched-video history rows with a thumbnail and a title, plus a "no more data" footer row.
 * Since getItemViewType is not overridden here, row-type selection is left to the base adapter. In
 * convert, each item is cast to VideoEntity before binding.
 */
package com.miritix.headline.user.adapter

import android.widget.ImageView
import com.miritix.headline.R
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.video.response.VideoEntity
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

class VideoHistoryRvAdapter(data: MutableList<out MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Items must report these numbers as their type so the layouts registered below are chosen.
     */
    private val videoType = 1
    private val noMoreDataType = 2

    init {
        addItemType(videoType, R.layout.layout_news_video_item)
        addItemType(noMoreDataType, R.layout.layout_no_more_data)
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        // Any item that is not a VideoEntity leaves the video row unfilled.
        val entity = (item as? VideoEntity)
        when (helper?.itemViewType) {
            videoType -> {
                entity?.let {
                    val videoPlayer: ImageView = helper.getView(R.id.video_thumbnail)
                    // The thumbnail view is loaded from imgUrl using the big-image loader.
                    GlideUtil.loadBigImage(mContext, it.imgUrl, videoPlayer)
                    helper.setText(R.id.title, it.title)
                }
            }
            noMoreDataType -> {
                helper.setText(R.id.tv_no_more_data, mContext.resources.getString(R.string.common_no_more_data))
            }
        }
    }
}
