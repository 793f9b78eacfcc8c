/*
 * Response that passes only code and msg to BaseResponse and has no payload.
 */
package com.miritix.headline.splash.response

import com.miritix.headline.base.response.BaseResponse

class SubmitChannelResponse(
    code: Int, msg: String
) : BaseResponse(code, msg)
