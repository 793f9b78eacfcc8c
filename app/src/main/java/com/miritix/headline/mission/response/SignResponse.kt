package com.miritix.headline.mission.response

import com.miritix.headline.base.response.BaseResponse

/**
 * The sign list is read whatever the code, so data is declared non-null.
 */
class SignResponse(code: Int, msg: String, val data: SignData) : BaseResponse(code, msg) {

    /**
     * reward sits beside the list, separate from each day's gold.
     */
    class SignData(val signlist: List<SignInfo>, val reward: Int)
}
