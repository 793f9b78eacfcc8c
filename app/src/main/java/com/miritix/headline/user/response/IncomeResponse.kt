/*
 * Wraps an IncomeData page of reward records with the response code and msg.
 */
package com.miritix.headline.user.response

import com.miritix.headline.base.response.BaseResponse

class IncomeResponse(code: Int, msg: String, val data: IncomeData) : BaseResponse(code, msg)
