/*
 * Adds a SingleNewsData payload to the code and message passed to BaseResponse.
 */
package com.miritix.headline.invite.response

import com.miritix.headline.base.response.BaseResponse

class SingleNewsResponse(code: Int, msg: String, val data: SingleNewsData) :
    BaseResponse(code, msg) {
}
