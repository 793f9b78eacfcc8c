/*
 * Response that passes code and msg to BaseResponse and carries the lucky wheel data.
 */
package com.miritix.headline.mission.response

import com.miritix.headline.base.response.BaseResponse

class LuckyWheelResponse(code: Int, msg: String, val data: LuckyWheelData) :
    BaseResponse(code, msg)
