/*
 * Response holding a list of CommunityPageDataBean.Moment search results alongside an isLast flag,
 * nested under data.
 */
package com.miritix.headline.community.bean

import com.miritix.headline.base.response.BaseResponse

data class SearchGetDetailsBean(
        val data: Data
) : BaseResponse() {
    data class Data(
            val isLast: Boolean,
            val moment: List<CommunityPageDataBean.Moment>
    )
}
