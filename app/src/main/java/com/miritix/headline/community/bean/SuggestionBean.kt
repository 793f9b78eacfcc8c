/*
 * Response whose nested data holds a list of suggestion strings.
 */
package com.miritix.headline.community.bean

import com.miritix.headline.base.response.BaseResponse

data class SuggestionBean(
        val data: Data
): BaseResponse() {
    data class Data(
            val suggestion: List<String>
    )
}
