/*
 * Response that passes code and msg to BaseResponse and adds follow-up data.
 */
package com.miritix.headline.mission.response

import com.miritix.headline.base.response.BaseResponse

class FollowUpSubmitResponse(code: Int, msg: String, val data: FollowUpSubmitData):BaseResponse(code, msg)
