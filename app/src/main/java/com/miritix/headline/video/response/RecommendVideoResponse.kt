/*
 * Wraps recommendation data with the shared code and message fields.
 */
package com.miritix.headline.video.response

import com.miritix.headline.base.response.BaseResponse

class RecommendVideoResponse(
  code: Int,
  msg: String,
  val data: RecommendVideoData
) : BaseResponse(code, msg)
