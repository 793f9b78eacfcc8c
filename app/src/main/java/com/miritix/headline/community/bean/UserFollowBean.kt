/*
 * Holds a follow-list response: the base response fields plus one page of FollowInfoBean entries
 * and an isLast flag.
 */
package com.miritix.headline.community.bean

import com.miritix.headline.base.response.BaseResponse

data class UserFollowBean(
    val data: Data
) : BaseResponse() {
    data class Data(
        val isLast: Boolean,
        val list: List<FollowInfoBean>
    )
}
