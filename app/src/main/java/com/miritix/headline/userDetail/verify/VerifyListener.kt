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
     * email bound
     */
    fun onEmailBound(email: String)

    /**
     * sending the code
     */
    fun showSendingDialog()

    /**
     * binding the email
     */
    fun showBindingDialog()

    /**
     * request over
     */
    fun hideDialogs()
}
