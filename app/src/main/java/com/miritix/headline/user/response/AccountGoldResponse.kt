/*
 * Pairs the response code and msg with the account's BalanceData payload.
 */
package com.miritix.headline.user.response

import com.miritix.headline.base.response.BaseResponse

class AccountGoldResponse(code: Int, msg: String, val data: BalanceData) : BaseResponse(code, msg)
