package com.miritix.headline.user.view

import com.miritix.headline.user.response.Country
import com.miritix.headline.user.response.UserInfo

/**
 * Package: com.miritix.headline.user.view
 * Description: 用户信息view
 */
interface UserInfoView {
    fun showLoading()
    fun showProgress()
    fun hideLoading()
    fun hideProgress()
    fun showUserInfo(userInfo: UserInfo)
    /**
     * Implementations must accept a null countries list as well as an empty one.
     */
    fun showCountries(countries: List<Country>?)
}
