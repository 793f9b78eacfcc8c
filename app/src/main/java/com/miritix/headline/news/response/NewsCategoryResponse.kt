/*
 * Reply with optional category data, whose toString logs the code and data at error level.
 */
package com.miritix.headline.news.response

import com.miritix.headline.base.response.BaseResponse
import com.miritix.headline.util.LogUtil

class NewsCategoryResponse(
    code: Int,
    msg: String,
    val data: NewsCategoryData? = null
) : BaseResponse(code, msg) {
    override fun toString(): String {
        LogUtil.logError("code is $code     data is $data")
        // Reports only the category count, shown as null when data or its list is null.
        return "Response(code: $code msg: $msg, data=${data?.categories?.size})"
    }
}
