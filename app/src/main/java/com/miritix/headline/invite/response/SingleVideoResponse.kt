/*
 * Adds a SingleVideoData payload to the code and message passed to BaseResponse.
 */
package com.miritix.headline.invite.response

import com.miritix.headline.base.response.BaseResponse

class SingleVideoResponse(code: Int, msg: String, val data: SingleVideoData) :
    BaseResponse(code, msg)
