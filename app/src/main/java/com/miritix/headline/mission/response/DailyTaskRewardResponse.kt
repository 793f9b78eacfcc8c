package com.miritix.headline.mission.response

import com.miritix.headline.base.response.BaseResponse

/**
 * Gold granted for a finished daily task.
 */
class DailyTaskRewardResponse(code: Int, msg: String, val data: DailyTaskRewardData) :
    BaseResponse(code, msg) {

    /**
     * reward is an Int, so the gold amount is a whole count.
     */
    class DailyTaskRewardData(val reward: Int)
}
