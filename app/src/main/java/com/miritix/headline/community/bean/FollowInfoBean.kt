/*
 * Represents one follow-list entry. Its item type defaults to 1, and getItemType throws if type is
 * set to null.
 */
package com.miritix.headline.community.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class FollowInfoBean(
        val time:String?=null,
        val user:SocialUserBean?=null,
        var type:Int?=1
) : MultiItemEntity{
    override fun getItemType(): Int {
        return type!!
    }

}
