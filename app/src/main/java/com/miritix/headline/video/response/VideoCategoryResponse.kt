/*
 * Category response whose data defaults to null, so callers must check it.
 */
package com.miritix.headline.video.response

import com.miritix.headline.base.response.BaseResponse

class VideoCategoryResponse(
  code: Int,
  msg: String,
  val data: VideoCategoryData? = null
) : BaseResponse(
  code = code, msg = msg
)
