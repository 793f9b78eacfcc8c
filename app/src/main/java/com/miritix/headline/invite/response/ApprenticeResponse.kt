/*
 * Carries ApprenticeData as its payload and passes code and msg to BaseResponse.
 */
package com.miritix.headline.invite.response

import com.miritix.headline.base.response.BaseResponse

class ApprenticeResponse(
    code: Int, msg: String,
    val data: ApprenticeData
) : BaseResponse(code, msg)
