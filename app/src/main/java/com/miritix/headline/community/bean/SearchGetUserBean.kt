/*
 * Response whose nested data holds the list of SocialUserBean search matches.
 */
package com.miritix.headline.community.bean

import com.miritix.headline.base.response.BaseResponse

data class SearchGetUserBean(
        val data: Data
) : BaseResponse() {
    data class Data(
            val users: List<SocialUserBean>
    )
}
