/*
 * Callbacks SplashPresenter calls: an update offer, or one of three certification outcomes:
 * certified, required, or failed.
 */
package com.miritix.headline.splash.view

import com.miritix.headline.splash.response.UpdateData
import com.miritix.headline.user.response.UserInfo

interface SplashView{
    fun showUpdate(updateData: UpdateData)
    fun onCertificationRequired(userInfo: UserInfo)
    fun onCertified(userInfo: UserInfo)
    fun onCertificationFailed()
}
