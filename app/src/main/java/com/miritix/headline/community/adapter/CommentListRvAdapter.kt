/*
 * Binds comment rows for a multi-type list. Types 1 to 3 share one comment layout and differ in
 * which media area is set up, while type 0 is a terminal row that binds nothing. For comment rows,
 * convert first handles media by type, then the avatar, name and time. It then shows either the
 * like controls or a delete icon, depending on whether the logged-in uid wrote the comment, and
 * finally sets the text. When the comment has an at-map, addAtSpans marks each "@name;" occurrence
 * with an AtClickableSpan, which looks the name up in the same map when tapped.
 */
package com.miritix.headline.community.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.community.bean.CommentListBean
import com.miritix.headline.community.common.CommunityUtil
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.widget.ninegrid.NineGridImageInfo
import com.miritix.headline.widget.ninegrid.NineGridView
import com.miritix.headline.widget.ninegrid.preview.NineGridPreviewAdapter
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.regex.Pattern

/**
 * 评论列表Rv适配器
 */
class CommentListRvAdapter(dataBean: List<Any>) : BaseMultiItemQuickAdapter<Any, BaseViewHolder>(dataBean) {

    init {
        addItemType(1, R.layout.layout_comment_item)
        addItemType(2, R.layout.layout_comment_item)
        addItemType(3, R.layout.layout_comment_item)
        addItemType(0, R.layout.layout_no_more_data)
    }

    override fun convert(helper: BaseViewHolder?, item: Any?) {
        // The cast runs before the type switch, so every item, the type-0 row included, must be a
        // Comment or null.
        val dataBena = item as CommentListBean.Comment?
        when (helper?.itemViewType) {
            // 视频评论
            1 -> {
                helper!!.getView<View>(R.id.comment_videoView)
            }
            // 图片评论
            3 -> {
                val ninegridview = helper!!.getView<NineGridView>(R.id.comment_nine_grid_view)
                ninegridview.visibility = View.VISIBLE
                val imageInfo = ArrayList<NineGridImageInfo>()
                val img = dataBena?.contentData?.img
                // Type 3 rows require a non-null image list.
                img!!.forEach { image ->
                    val info = NineGridImageInfo()
                    info.thumbnailUrl = image.thumbUrl
                    info.originalImageUrl = image.originUrl
                    info.imageViewWidth = image.width
                    info.imageViewHeight = image.height
                    imageInfo.add(info)
                }
                var ratio = 0f
                // A single image gets its own width and aspect ratio; for example, 600 by 400
                // gives a ratio of 1.5. With two or more images, the grid lays them out without
                // these settings.
                if (dataBena?.contentData?.img?.size!! == 1) {
                    ratio = (dataBena.contentData!!.img!![0].width * 1f / dataBena.contentData!!.img!![0].height)
                    ninegridview.setSingleImageWidth(CommunityUtil.clampItemWidth(dataBena.contentData!!.img!![0].width))
                    ninegridview.setSingleImageRatio(ratio)
                }
                val nineGridPreviewAdapter = NineGridPreviewAdapter(mContext, imageInfo)
                ninegridview.adapter = nineGridPreviewAdapter
            }
            // 文字评论
            2 -> {
                // Rows share one layout and are reused, so a text-only comment must hide any media
                // views an earlier binding may have shown.
                helper!!.setGone(R.id.comment_videoView, false)
                helper.setGone(R.id.comment_nine_grid_view, false)
            }
            // 没有更多数据
            0 -> return
            else -> {
            }
        }

        // 用户头像
        val icon = helper?.getView<ImageView>(R.id.img_user_icon)
        GlideUtil.loadImageWithPlaceholder(mContext, dataBena?.user?.icon ?: "", R.drawable.ic_default_icon, icon!!)
        // 用户名称
        helper?.setText(R.id.tv_user_name, dataBena?.user?.name)
        // 发布时间
        helper?.setText(R.id.tv_user_publish_time, dataBena?.publishTime)
        // 点赞
        val authorUid = dataBena?.user?.uid
        val loginUid = SpUtils.getInstance().getInt("sp_key_uid")
        // True only when the author uid is present and equals the stored login uid, for example 42
        // and 42. A null author uid always counts as someone else's comment.
        val isPublish = !(authorUid == null || authorUid != loginUid)

        if (isPublish) { // 自己发布的评论
            // Own comments swap the like controls for a delete icon. Each branch sets every one of
            // these views because the row may have been bound in the other state before.
            helper!!.setGone(R.id.img_like_action, false)
            helper.setGone(R.id.tv_like_count, false)
            helper.setVisible(R.id.img_delete, true)
        } else {
            helper!!.setVisible(R.id.img_like_action, true)
            helper.setVisible(R.id.tv_like_count, true)
            helper.setGone(R.id.img_delete, false)
            helper.setImageResource(R.id.img_like_action, CommunityUtil.getLikeIcon(dataBena?.isLike == true))
            // A null like count is shown as 0.
            helper.setText(R.id.tv_like_count, CommunityUtil.formatCountOrZero(dataBena?.likeCount ?: 0))
            helper.setTextColor(R.id.tv_like_count, mContext.resources.getColor(CommunityUtil.getLikeColor(dataBena?.isLike == true)))
        }

        // 监听图标
        helper.addOnClickListener(R.id.img_user_icon, R.id.tv_user_name, R.id.tv_user_publish_time, R.id.img_delete, R.id.img_like_action, R.id.tv_like_count)

        // 评论内容
        if (!TextUtils.isEmpty(dataBena?.contentData?.text)) {
            // With true, setGone makes the view visible again after an empty-text row hid it.
            helper.setGone(R.id.tv_content, true)
            val contentTv = helper.getView<TextView>(R.id.tv_content)
            val spanText = SpannableString(dataBena?.contentData?.text)
            val atHashMap = dataBena?.atMap

            // Without mentions, the text is set plainly and no link movement method is installed.
            if (atHashMap == null || atHashMap.isEmpty()) {
                contentTv.text = spanText
                return
            } else {
                addAtSpans(dataBena, spanText)
                // LinkMovementMethod lets taps reach the clickable spans in the text.
                contentTv.movementMethod = LinkMovementMethod.getInstance()
                contentTv.text = spanText
            }
        } else {
            // Empty comment text hides the content view entirely (a row with text shows it again).
            helper.setGone(R.id.tv_content, false)
        }

    }

    /**
     * Holds the matched name and the comment so that a tap can resolve the uid from atMap. The
     * adapter supplies the context used for coloring.
     */
    class AtClickableSpan(private val name: String, private val adapter: CommentListRvAdapter, private val spanText: SpannableString, private val dataBena: CommentListBean.Comment?) : ClickableSpan() {

        override fun onClick(widget: View) {
            // The uid is null if the name is not a key in the map.
            val uid = dataBena?.atMap?.get(name)
            ToastUtil.showNormalToast("个人主页uid : $uid")
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // super applies the default link styling first, and then only the color is replaced.
            ds.color = adapter.mContext.resources.getColor(R.color.gnt_blue)   // 设置匹配的人名@及颜色
        }

    }

    private fun addAtSpans(dataBena: CommentListBean.Comment?, spanText: SpannableString) {
        // The caller must pass a comment with a non-null atMap, which convert checks before
        // calling this.
        val atHashMap = dataBena?.atMap!!
        for (key in atHashMap.keys) {
            // 为每个 "@key;" 添加点击样式
            val pattern = Pattern.compile("@" + Pattern.quote(key) + ";")
            val matcher = pattern.matcher(spanText)
            // Every occurrence of the name gets its own span, not just the first one.
            while (matcher.find()) {
                spanText.setSpan(AtClickableSpan(key, this, spanText, dataBena), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

    }

}
