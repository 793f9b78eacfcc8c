/*
 * Binds community moments into a RecyclerView, choosing one of three row layouts from each
 * moment's item type. Every row first gets the shared header: author, like and share counts, and
 * like state. Three child views are registered as click targets. The row then gets the part for
 * its type: a resized video player, plain text, or a nine-grid of photos. Holders are reused, so
 * each bind resets title visibility and any like animation.
 */
package com.miritix.headline.community.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.miritix.headline.R
import com.miritix.headline.community.bean.CommunityPageDataBean
import com.miritix.headline.community.common.CommunityUtil
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.widget.VideoView
import com.miritix.headline.widget.ninegrid.NineGridImageInfo
import com.miritix.headline.widget.ninegrid.NineGridView
import com.miritix.headline.widget.ninegrid.preview.NineGridPreviewAdapter
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CommunityPageRvAdapter(list: MutableList<CommunityPageDataBean.Moment>) :
    BaseMultiItemQuickAdapter<CommunityPageDataBean.Moment, BaseViewHolder>(list) {

    init {
        // 1 = video, 2 = text, 3 = photo
        addItemType(1, R.layout.layout_community_video_item)
        addItemType(2, R.layout.layout_community_text_item)
        addItemType(3, R.layout.layout_community_photo_item)
    }

    /**
     * The moment is cast to non-null, and likeCount and shareCount are force-unwrapped, so every
     * moment of any type must carry both.
     */
    override fun convert(helper: BaseViewHolder?, item: CommunityPageDataBean.Moment?) {
        var moment = item as CommunityPageDataBean.Moment
        val userIcon = helper?.getView<ImageView>(R.id.img_user_icon)
        // An author without an icon shows the placeholder; the user name is force-unwrapped, so a
        // moment without an author throws here.
        GlideUtil.loadImageWithPlaceholder(mContext, moment.authorUser?.icon ?: "", R.drawable.ic_default_icon, userIcon!!)
        helper?.setText(R.id.tv_user_name, moment?.authorUser!!.name)
        helper?.setText(R.id.tv_like_num, CommunityUtil.formatCount(moment.likeCount!!))
        helper?.setText(R.id.tv_share_num, CommunityUtil.formatCount(moment.shareCount!!))
        // The icon and the count colour both follow isLike.
        helper?.getView<ImageView>(R.id.img_like)?.setImageResource(CommunityUtil.getLikeIcon(moment.isLike))
        helper?.setTextColor(R.id.tv_like_num, mContext.resources.getColor(CommunityUtil.getLikeColor(moment.isLike)))
        // Stops a like animation left running on a holder recycled from another moment.
        helper?.getView<LottieAnimationView>(R.id.lottie_like_anim)?.cancelAnimation()
        // Clicks on these three views go to the adapter's item-child click listener, not the row
        // click.
        helper?.addOnClickListener(R.id.img_drop_down)
        helper?.addOnClickListener(R.id.rl_like)
        helper?.addOnClickListener(R.id.img_share)
        when (helper?.itemViewType) {
            1 -> {
                // An empty title is hidden and any other title is shown; both branches are needed
                // because a reused holder may be in the other state.
                if (TextUtils.isEmpty(moment.title)) {
                    helper?.setGone(R.id.tv_title, false)
                } else {
                    helper?.setGone(R.id.tv_title, true)
                    helper?.setText(R.id.tv_title, moment.title)
                }
                helper?.getView<VideoView>(R.id.videoView)?.apply {
                    val lp = this.layoutParams
                    // The height is derived from the moment's width and height, which must both be
                    // set; writing the params back makes the view re-measure.
                    lp.height = CommunityUtil.calcItemWidth(moment.width!!,moment.height!!)
                    this.layoutParams = lp
                    this.setUp(moment.url, "")
                    if (!TextUtils.isEmpty(moment.preview)) {
                        GlideUtil.loadImage(mContext, moment.preview!!, this.thumbImageView)
                    }
                }
            }
            2 -> {
                helper?.setText(R.id.tv_content, moment.content)
            }
            3 -> {
                if (TextUtils.isEmpty(moment.title)) {
                    helper?.setGone(R.id.tv_title, false)
                } else {
                    helper?.setGone(R.id.tv_title, true)
                    helper?.setText(R.id.tv_title, moment.title)
                }
                helper?.getView<NineGridView>(R.id.nine_grid_view)?.apply {
                    // Each photo becomes one grid entry carrying its thumbnail URL, its original
                    // URL and its pixel size.
                    var list = ArrayList<NineGridImageInfo>()
                    moment.photos?.forEach {
                        val info = NineGridImageInfo()
                        info.thumbnailUrl = it.thumbUrl
                        info.originalImageUrl = it.originUrl
                        info.imageViewWidth = it.width
                        info.imageViewHeight = it.height
                        list.add(info)
                    }
                    // A lone photo gets its own clamped width and a width-to-height ratio, so a
                    // 900 by 600 photo gives 1.5. Here the photo list must be non-null, although
                    // the loop above allows null.
                    if (moment.photos!!.size == 1) {
                        val ratio: Float = (moment.photos!!.get(0).width.toFloat()) * 1.0f / (moment.photos!!.get(0).height.toFloat())
                        this.setSingleImageWidth(CommunityUtil.clampItemWidth(moment.photos!!.get(0).width))
                        this.setSingleImageRatio(ratio)
                    }
                    // A fresh preview adapter is attached on each bind so the grid shows only this
                    // moment's photos.
                    this.adapter = NineGridPreviewAdapter(mContext, list)
                }
            }
        }
    }
}
