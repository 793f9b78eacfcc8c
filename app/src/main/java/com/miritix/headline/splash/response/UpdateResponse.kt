/*
 * Update-check response whose data checkUpdate passes to showUpdate when code is 1.
 */
package com.miritix.headline.splash.response

import com.miritix.headline.base.response.BaseResponse

class UpdateResponse(
    code: Int, msg: String, val data: UpdateData
) : BaseResponse(code, msg)
