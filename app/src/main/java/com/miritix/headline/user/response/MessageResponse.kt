/*
 * Wraps MessageData counts and lists with the response code and msg.
 */
package com.miritix.headline.user.response

import com.miritix.headline.base.response.BaseResponse

class MessageResponse(code: Int, msg: String, val data: MessageData) : BaseResponse(code, msg)
