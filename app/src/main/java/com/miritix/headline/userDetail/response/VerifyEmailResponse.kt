/*
 * Response wrapper adding a VerifyEmailData payload to BaseResponse's code and message.
 */
package com.miritix.headline.userDetail.response

import com.miritix.headline.base.response.BaseResponse

class VerifyEmailResponse(code: Int, msg: String, val data: VerifyEmailData)
    : BaseResponse(code, msg)
