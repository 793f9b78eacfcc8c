/*
 * Reward exchange reply that carries only the base code and message.
 */
package com.miritix.headline.wallet.response

import com.miritix.headline.base.response.BaseResponse

class ExchangeRewardResponse(
        code: Int,
        msg: String) : BaseResponse(code, msg)
