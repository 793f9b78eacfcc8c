/*
 * Wraps a follow response whose only payload is an integer status.
 */
package com.miritix.headline.community.bean

import com.miritix.headline.base.response.BaseResponse

data class FollowUserBean(
        val data: Data
) : BaseResponse() {
    data class Data(
            var status: Int
    )
}
