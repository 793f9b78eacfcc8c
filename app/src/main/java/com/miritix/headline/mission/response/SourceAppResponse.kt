/*
 * Response whose data is SourceAppData; the data field is declared non-null.
 */
package com.miritix.headline.mission.response

import com.miritix.headline.base.response.BaseResponse

class SourceAppResponse(code: Int, msg: String, val data: SourceAppData) : BaseResponse(code, msg)
