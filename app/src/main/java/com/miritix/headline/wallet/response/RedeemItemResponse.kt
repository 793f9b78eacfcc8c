/*
 * Adds a RedeemItemData payload to the base code and message response.
 */
package com.miritix.headline.wallet.response

import com.miritix.headline.base.response.BaseResponse

class RedeemItemResponse(code: Int, msg: String, val data: RedeemItemData) : BaseResponse(code, msg)
