/*
 * Adds an optional UserInfoHolder payload to BaseResponse's code and msg.
 */
package com.miritix.headline.user.response

import com.miritix.headline.base.response.BaseResponse

class UserResponse(code: Int, msg: String, val data: UserInfoHolder? = null) : BaseResponse(code, msg)
