package com.miritix.headline.user.response

import com.miritix.headline.base.response.BaseResponse

/**
 * @Description: 国际区号响应类
 */
class RegisterAreaResponse(code: Int, msg: String, val data: AreaData) :
    BaseResponse(code, msg)
