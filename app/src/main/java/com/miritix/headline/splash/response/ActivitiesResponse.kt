/*
 * Response that passes code and msg to BaseResponse and adds an ActivitiesData payload.
 */
package com.miritix.headline.splash.response

import com.miritix.headline.base.response.BaseResponse

class ActivitiesResponse(
    code: Int,
    msg: String,
    val data: ActivitiesData
) : BaseResponse(code, msg)
