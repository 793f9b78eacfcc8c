/*
 * Response wrapper adding a VerifyCodeData payload to BaseResponse's code and message.
 */
package com.miritix.headline.userDetail.response

import com.miritix.headline.base.response.BaseResponse

class VerifyEmailCodeResponse(code: Int, msg: String, val data: VerifyCodeData)
    : BaseResponse(code, msg)
