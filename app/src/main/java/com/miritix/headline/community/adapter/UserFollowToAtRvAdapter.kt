/*
 * Lists followed users to choose from, with two row kinds chosen by each bean's item type. User
 * rows show the icon, name, fan count and signature. Type 0 rows use the no-more-data layout.
 */
package com.miritix.headline.community.adapter

import com.miritix.headline.R
import com.miritix.headline.community.bean.FollowInfoBean
import com.miritix.headline.util.GlideUtil
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import android.widget.ImageView

class UserFollowToAtRvAdapter(data: MutableList<FollowInfoBean>) :
    BaseMultiItemQuickAdapter<FollowInfoBean, BaseViewHolder>(data) {
    private val userItemType = 1

    init {
        addItemType(userItemType, R.layout.layout_community_details_user_follow_list_item)
        addItemType(0, R.layout.layout_no_more_data)
    }

    /**
     * Only user rows are bound; type 0 rows need no data, so the when has no branch for them.
     */
    override fun convert(helper: BaseViewHolder?, itemData: FollowInfoBean?) {
        when (helper?.itemViewType) {
            userItemType -> {
                val userIcon = helper!!.getView<ImageView>(R.id.img_user_icon)
                // A user without an icon shows the placeholder.
                GlideUtil.loadImageWithPlaceholder(
                    mContext, itemData?.user?.icon ?: "",
                    R.drawable.ic_default_icon, userIcon!!
                )
                helper.setText(R.id.tv_user_name, itemData?.user?.name)
                // The fan count is followed directly by a resource suffix, so 12 fans shows 12 and
                // then that text.
                helper.setText(
                    R.id.tv_user_fans_num,
                    itemData?.user?.fansCount.toString() + mContext.resources.getString(R.string.community_user_follow_fans)
                )
                helper.setText(R.id.tv_user_sign, itemData?.user?.sign)
            }
        }
    }
}
