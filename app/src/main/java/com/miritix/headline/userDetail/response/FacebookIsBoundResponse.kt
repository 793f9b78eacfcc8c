/*
 * Response wrapper adding a FacebookIsBoundData payload to BaseResponse's code and message.
 */
package com.miritix.headline.userDetail.response

import com.miritix.headline.base.response.BaseResponse

class FacebookIsBoundResponse(code: Int, msg: String,val data: FacebookIsBoundData):BaseResponse(code, msg)
