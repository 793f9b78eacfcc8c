package com.miritix.headline.news.response

import com.miritix.headline.base.response.BaseResponse

/**
 * Reading reward for news and videos; data is read without a null check on code 1.
 */
class RewardResponse(code: Int, msg: String, val data: RewardData) : BaseResponse(code, msg) {

    /**
     * The amount passed to showReward when the body code is 1.
     */
    class RewardData(val reward: Int)
}
