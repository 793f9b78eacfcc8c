/*
 * Unlike most responses here, its ConsumeBoxData payload is nullable, so callers must check it.
 */
package com.miritix.headline.invite.response

import com.miritix.headline.base.response.BaseResponse

class ConsumeResponse(
    code: Int, msg: String,
    val data: ConsumeBoxData?
) : BaseResponse(code, msg)
