/*
 * Response wrapper adding a FileData payload to BaseResponse's code and message.
 */
package com.miritix.headline.userDetail.response

import com.miritix.headline.base.response.BaseResponse

class UploadFileResponse(code: Int, msg: String, val data: FileData)
    : BaseResponse(code, msg)
