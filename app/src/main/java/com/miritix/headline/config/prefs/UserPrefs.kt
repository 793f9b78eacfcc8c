/*
 * Maps user profile and Facebook account fields to fixed keys in the shared-preferences store
 * behind SpUtils. Every setter takes a nullable value and writes only when it is non-null, so
 * passing null keeps whatever was stored before instead of clearing it. Values are read back for
 * the token, status, uid, phone number, Facebook name and init alias.
 */
package com.miritix.headline.config.prefs

import com.miritix.headline.util.SpUtils

object UserPrefs {
    /**
     * Reads SpUtils' underlying SharedPreferences directly so a fallback can be supplied. The
     * fallback is returned when "SP_INIT_ALIAS" is absent, and the safe call yields null if
     * sharedPreferences is null. No setter for this key exists in this object.
     */
    fun getInitAlias() = sp().sharedPreferences?.getString("SP_INIT_ALIAS","A-16-Byte-String")

    /**
     * A null token is skipped, so this method cannot remove a stored token.
     */
    fun setUserToken(token: String?) {
        token?.let {
            sp().putString("sp_user_token", it)
        }
    }

    /**
     * Reads the same "sp_user_token" key that setUserToken writes. What comes back when nothing
     * was stored is decided by SpUtils.getString.
     */
    val userToken: String?
        get() = sp().getString("sp_user_token")

    fun setUserStatus(status: Int?) {
        status?.let {
            sp().putInt("sp_user_status", it)
        }
    }

    fun getUserStatus(): Int? {
        return sp().getInt("sp_user_status")
    }

    fun setUid(uid: Int?) {
        uid?.let {
            sp().putInt("sp_key_uid", it)
        }
    }

    val uid: Int?
        get() = sp().getInt("sp_key_uid")

    fun setUserName(name: String?) {
        name?.let {
            sp().putString("sp_user_name", it)
        }
    }

    fun setUserIcon(icon: String?) {
        icon?.let {
            sp().putString("sp_user_icon", it)
        }
    }

    fun setUserGender(gender: Int?) {
        gender?.let {
            sp().putInt("sp_user_gender", it)
        }
    }

    fun setUserCountry(country: String?) {
        country?.let {
            sp().putString("sp_user_country", it)
        }
    }

    fun setUserArea(area: Int?) {
        area?.let {
            sp().putInt("sp_user_area", it)
        }
    }

    fun setUserGold(gold: Int?) {
        gold?.let {
            sp().putInt("sp_user_gold", it)
        }
    }

    fun setUserAge(age: Int?) {
        age?.let {
            sp().putInt("sp_user_age", it)
        }
    }

    /**
     * The key is spelled in lowercase as "sp_user_isgip", and any reader must use that exact
     * spelling.
     */
    fun setUserIsGip(isGip: Boolean?) {
        isGip?.let {
            sp().putBoolean("sp_user_isgip", it)
        }
    }

    fun setUserBirthday(birthday: String?) {
        birthday?.let {
            sp().putString("sp_user_birthday", it)
        }
    }

    fun setUserSign(sign: String?) {
        sign?.let {
            sp().putString("sp_user_sign", it)
        }
    }

    fun setUserEmail(email: String?) {
        email?.let {
            sp().putString("sp_user_email", it)
        }
    }

    fun setUserQrCode(qrCode: String?) {
        qrCode?.let {
            sp().putString("sp_user_qrcode", it)
        }
    }

    fun setPhoneNum(phone: String?) {
        phone?.let {
            sp().putString("sp_phone_num", it)
        }
    }

    fun getPhoneNum(): String? {
        return sp().getString("sp_phone_num")
    }

    fun setFbId(fbId: String?) {
        fbId?.let {
            sp().putString("sp_fb_id", it)
        }
    }

    fun setFbName(fbName: String?) {
        fbName?.let {
            sp().putString("sp_fb_name", it)
        }
    }

    fun getFbName(): String? {
        return sp().getString("sp_fb_name")
    }

    fun setFbEmail(fbEmail: String?) {
        fbEmail?.let {
            sp().putString("sp_fb_email", it)
        }
    }

    fun setFbIcon(fbIcon: String?) {
        fbIcon?.let {
            sp().putString("sp_fb_icon", it)
        }
    }

    /**
     * Looks up SpUtils' shared instance on every call rather than keeping it in a field.
     */
    private fun sp() = SpUtils.getInstance()
}
