/*
 * Wraps a response that holds an update flag and a count.
 */
package com.miritix.headline.community.bean

import com.miritix.headline.base.response.BaseResponse

data class FocusShouldUpdateBean(
        var data: Data
) : BaseResponse() {
    data class Data(
            val count: Int,
            val update: Boolean
    )
}
