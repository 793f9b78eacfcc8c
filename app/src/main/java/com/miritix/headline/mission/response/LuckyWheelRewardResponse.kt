/*
 * Response that passes code and msg to BaseResponse and carries the reward data.
 */
package com.miritix.headline.mission.response

import com.miritix.headline.base.response.BaseResponse

class LuckyWheelRewardResponse(code: Int, msg: String, val data: LuckyWheelRewardData) :
    BaseResponse(code, msg)
