package com.miritix.headline.mission.response

import com.miritix.headline.base.response.BaseResponse

/**
 * Only code and msg are read.
 */
class ETaskFirstSubmitResponse(code: Int, msg: String) : BaseResponse(code, msg)
