/*
 * Carries DoubleRewardData and passes code and msg to BaseResponse.
 */
package com.miritix.headline.invite.response

import com.miritix.headline.base.response.BaseResponse

class DoubleRewardResponse(
    code: Int, msg: String,
    val data: DoubleRewardData
) : BaseResponse(code, msg)
