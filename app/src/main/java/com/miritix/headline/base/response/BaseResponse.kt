/*
 * Open base for responses, carrying a code that defaults to 0 and an optional message.
 */
package com.miritix.headline.base.response

open class BaseResponse(
    val code: Int = 0, val msg: String? = null
)
