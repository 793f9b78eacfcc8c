/*
 * Carries InviteFriendData and passes code and msg to BaseResponse.
 */
package com.miritix.headline.invite.response

import com.miritix.headline.base.response.BaseResponse

class InviteFriendResponse(
    code: Int, msg: String,
    val data: InviteFriendData
) : BaseResponse(code, msg)
