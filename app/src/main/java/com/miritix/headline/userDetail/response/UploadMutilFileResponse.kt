/*
 * Response wrapper adding a MutilFileData payload to BaseResponse's code and message.
 */
package com.miritix.headline.userDetail.response

import com.miritix.headline.base.response.BaseResponse

class UploadMutilFileResponse(code: Int, msg: String, val data:MutilFileData ):BaseResponse(code, msg)
