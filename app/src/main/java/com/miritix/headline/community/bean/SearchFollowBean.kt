/*
 * Response whose nested data holds a list of FollowInfoBean search results.
 */
package com.miritix.headline.community.bean

import com.miritix.headline.base.response.BaseResponse

data class SearchFollowBean(
        val data: Data
) : BaseResponse() {
    data class Data(
            val result: List<FollowInfoBean>
    )
}
