/*
 * Pairs the shared code and message fields with a VideoData payload.
 */
package com.miritix.headline.video.response

import com.miritix.headline.base.response.BaseResponse

class VideoResponse(
  code: Int,
  msg: String,
  val data: VideoData
) : BaseResponse(
  code = code, msg = msg
)
