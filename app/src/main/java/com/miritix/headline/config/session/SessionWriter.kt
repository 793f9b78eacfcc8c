/*
 * Copies login responses into UserPrefs. saveUserInfo spreads a UserInfo over sixteen setters,
 * saveFacebookLogin spreads a FacebookLoginResultBean over four, and three getters read values
 * back. Because each UserPrefs setter skips nulls, fields missing from a response keep their
 * earlier stored values.
 */
package com.miritix.headline.config.session

import com.miritix.headline.config.prefs.UserPrefs
import com.miritix.headline.user.response.UserInfo
import com.miritix.headline.userDetail.response.FacebookLoginResultBean

object SessionWriter {
    fun saveUserInfo(info: UserInfo?) {
        // A null response writes nothing and leaves the whole stored profile unchanged.
        if (info == null) return

        UserPrefs.setUserStatus(info.status)
        UserPrefs.setUserToken(info.token)
        UserPrefs.setUid(info.uid)
        UserPrefs.setUserName(info.name)
        UserPrefs.setUserIcon(info.icon)
        UserPrefs.setUserGender(info.gender)
        UserPrefs.setUserCountry(info.country)
        UserPrefs.setUserArea(info.area)
        UserPrefs.setUserGold(info.gold)
        UserPrefs.setUserAge(info.age)
        UserPrefs.setUserIsGip(info.isGip)
        UserPrefs.setUserBirthday(info.birthday)
        UserPrefs.setUserSign(info.sign)
        UserPrefs.setUserEmail(info.email)
        UserPrefs.setUserQrCode(info.qrCode)
        UserPrefs.setPhoneNum(info.phone)
    }

    fun saveFacebookLogin(bean: FacebookLoginResultBean) {
        UserPrefs.setFbId(bean.fbId)
        UserPrefs.setFbName(bean.fbName)
        UserPrefs.setFbEmail(bean.email)
        UserPrefs.setFbIcon(bean.icon)
    }

    fun getUserStatus() = UserPrefs.getUserStatus()

    fun getUid() = UserPrefs.uid

    fun getFbName() = UserPrefs.getFbName()
}
