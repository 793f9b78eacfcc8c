package com.miritix.headline.userDetail.verify

import com.miritix.headline.userDetail.response.VerifyCodeData

/**
 * Callbacks for one email verification flow; a single listener receives every step from sending
 * the code to success or cancel.
 */
interface VerifyListener {

    /**
     * send over
     */
    fun onCodeSent(data: VerifyCodeData)

    /**
     * user input email
     */
    fun onEmailReceived(email: String)

    /**
     * resend
     */
    fun onRetry()

    /**
     * input right code
     */
    fun onSuccess()

    /**
     * user cancel input
     */
    fun onCancel()
}
