/*
 * The InviteData payload defaults to null, so an instance can be built from code and msg alone.
 */
package com.miritix.headline.invite.response

import com.miritix.headline.base.response.BaseResponse

class InviteResponse(code: Int, msg: String,val data: InviteData? = null):BaseResponse(code,msg)
