/*
 * Server reply carrying a code, a message and one page of exchange records.
 */
package com.miritix.headline.wallet.response

import com.miritix.headline.base.response.BaseResponse

class ExchangeRecordResponse(code: Int,
                             msg: String,
                             val data: ExchangeRecordData) : BaseResponse(code, msg)
