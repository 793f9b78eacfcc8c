package com.miritix.headline.userDetail.verify

import com.miritix.headline.user.response.UserInfo
import com.miritix.headline.userDetail.response.FacebookIsBoundData

/**
 * The profile screen as UserDetailPresenter's consumers drive it: the Facebook check, the bind
 * and the profile update.
 */
interface UserDetailView {
    /**
     * Covers the Facebook status check. FacebookBindStatusConsumer and FacebookErrorConsumer both
     * hide it.
     */
    fun showLoadingDialog()
    fun hideLoadingDialog()
    fun showFacebookBoundInfo(result: FacebookIsBoundData)
    fun showFacebookUnbound()
    fun showBindingDialog()
    fun hideBindingDialog()
    fun onFacebookBindSuccess(message: String)
    fun onFacebookBindError(message: String)
    /**
     * Called only on code 1, with the userInfo of the response.
     */
    fun saveUserInfo(userInfo: UserInfo)
    fun showUpdateDialog()
    fun hideUpdateDialog()
}
