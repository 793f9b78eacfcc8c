/*
 * Wraps a list of hot search strings in a nested data object on top of BaseResponse.
 */
package com.miritix.headline.community.bean

import com.miritix.headline.base.response.BaseResponse

data class HotSearchBean(
        val data: Data
): BaseResponse() {
    data class Data(
            val hotlist: List<String>
    )
}
