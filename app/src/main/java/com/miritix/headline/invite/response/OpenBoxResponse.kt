/*
 * Carries RewardBoxData and passes code and msg to BaseResponse.
 */
package com.miritix.headline.invite.response

import com.miritix.headline.base.response.BaseResponse

class OpenBoxResponse(
    code: Int, msg: String,
    val data: RewardBoxData
) : BaseResponse(code, msg)
