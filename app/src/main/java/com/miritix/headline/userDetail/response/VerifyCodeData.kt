/*
 * Holds a duration and a session id; VerifyEmailCodeResponse and VerifyListener.onCodeSent use it.
 */
package com.miritix.headline.userDetail.response

class VerifyCodeData(val duration: Int, val sessionId: String)
