package com.miritix.headline.news.response

import com.miritix.headline.base.response.BaseResponse

/**
 * Nothing reads a payload from this response yet; only code and msg are kept.
 */
class RecommendNewsResponse(code: Int, msg: String) : BaseResponse(code, msg)
