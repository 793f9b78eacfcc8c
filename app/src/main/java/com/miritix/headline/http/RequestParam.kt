/*
 * Builds the encrypted "param" string for each API call: every function fills the matching named
 * fields of EncryptUtil.Params and hands the object to EncryptUtil.encrypt. The builders that need
 * a signed-in user read UserPrefs.uid first and return "" without encrypting when it is null or
 * -1. A few read device data through DeviceInfoUtil, so they need a Context. The object holds no
 * state, so calls may come in any order.
 */
package com.miritix.headline.http

import android.content.Context
import com.miritix.headline.config.prefs.UserPrefs
import com.miritix.headline.userDetail.response.FacebookLoginResultBean
import com.miritix.headline.mission.response.ETaskSubmitData
import com.miritix.headline.mission.response.FollowUpSubmitData
import com.miritix.headline.util.DeviceInfoUtil
import com.miritix.headline.util.EncryptUtil

/**
 * The form field "param" of each request: its fields as JSON, encrypted by EncryptUtil.
 */
object RequestParam {

    /**
     * Carries only the device IMEI and no uid, so it does not depend on UserPrefs.
     */
    fun requestParamLoginStatus(context: Context): String =
        EncryptUtil.encrypt(EncryptUtil.Params(device = DeviceInfoUtil.getImei(context)))

    fun requestUpdateVersionParam(context: Context): String =
        EncryptUtil.encrypt(EncryptUtil.Params(version = DeviceInfoUtil.getAppVersionName(context)))

    /**
     * Carries the same single device field as requestParamLoginStatus.
     */
    fun requestGlNativeAdParam(context: Context): String =
        EncryptUtil.encrypt(EncryptUtil.Params(device = DeviceInfoUtil.getImei(context)))

    /** Empty when no user has signed in, so the caller sends nothing. */
    fun requestParamByUid(): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let { EncryptUtil.encrypt(EncryptUtil.Params(uid = it)) } ?: ""

    /**
     * Example: uid 42 with pageNum 3 encrypts Params(uid = 42, pageNum = 3); uid -1 returns "" and
     * pageNum is ignored.
     */
    fun requestParamByUidAndPageNum(pageNum: Int): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let { EncryptUtil.encrypt(EncryptUtil.Params(uid = it, pageNum = pageNum)) } ?: ""

    /**
     * payee and qrCode may be null and go into Params as null; itemId and accountId are required
     * by the signature.
     */
    fun requestExchangeRewardParam(itemId: String, payee: String?, accountId: String, qrCode: String?): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let {
            EncryptUtil.encrypt(EncryptUtil.Params(uid = it, itemId = itemId, payee = payee, accountId = accountId, qrCode = qrCode))
        } ?: ""
    /**
     * Unlike the uid-gated builders, this one passes uid exactly as read, even when it is null or
     * -1, together with UserPrefs.getUserStatus().
     */
    fun requestParamByUidAndStatus(): String =
        EncryptUtil.encrypt(EncryptUtil.Params(uid = UserPrefs.uid, status = UserPrefs.getUserStatus()))

    fun requestChannelParam(newsIds: String, videoIds: String): String =
        EncryptUtil.encrypt(EncryptUtil.Params(newsCategories = newsIds, videoCategories = videoIds))

    fun requestSubmitChannelParam(newsIds: String): String =
        EncryptUtil.encrypt(EncryptUtil.Params(newsCategories = newsIds))

    /**
     * pullState travels in Params.type, the same field that carries type in the like, report and
     * follow builders.
     */
    fun requestNewsListParam(catId: Int, newId: String, pullState: Int): String =
        EncryptUtil.encrypt(EncryptUtil.Params(catId = catId, newId = newId, type = pullState))

    fun requestNewsDetailParam(newsId: String): String =
        EncryptUtil.encrypt(EncryptUtil.Params(newsId = newsId))

    fun requestCollectedParam(type: Int, entityId: String, entityType: Int): String =
        EncryptUtil.encrypt(EncryptUtil.Params(type = type, entityId = entityId, entityType = entityType))

    fun requestRewardParam(entityId: String, entityType: Int): String =
        EncryptUtil.encrypt(EncryptUtil.Params(entityId = entityId, entityType = entityType))

    /**
     * loadType also travels in Params.type.
     */
    fun requestVideoListParam(catId: Int, videoId: String, loadType: Int): String =
        EncryptUtil.encrypt(EncryptUtil.Params(catId = catId, videoId = videoId, type = loadType))

    fun requestRecommendVideoParam(videoId: String, entityType: Int): String =
        EncryptUtil.encrypt(EncryptUtil.Params(videoId = videoId, entityType = entityType))
    fun requestRecommendTabDataParam(mid: String?): String =
        EncryptUtil.encrypt(EncryptUtil.Params(mid = mid))

    fun requestForLikeParam(type: Int, mid: String?): String =
        EncryptUtil.encrypt(EncryptUtil.Params(type = type, mid = mid))

    fun requestReportParam(mid: String?, type: Int, content: String): String =
        EncryptUtil.encrypt(EncryptUtil.Params(mid = mid, type = type, content = content))

    fun requestFollowUserParam(followUid: Int, type: Int): String =
        EncryptUtil.encrypt(EncryptUtil.Params(followUid = followUid, type = type))

    /**
     * at is sent whole as the mention map, for example CommunityBaseActivity's mentionMap of
     * nickname to uid.
     */
    fun requestSendCommentParam(mid: String, type: Int, text: String, at: Map<*, *>): String =
        EncryptUtil.encrypt(EncryptUtil.Params(mid = mid, type = type, text = text, at = at))

    fun requestCommentListParam(momentId: String?, pageNumber: Int): String =
        EncryptUtil.encrypt(EncryptUtil.Params(momentId = momentId, pageNumber = pageNumber))

    fun requestCommentSendLikeParam(type: Int, commentId: String): String =
        EncryptUtil.encrypt(EncryptUtil.Params(type = type, commentId = commentId))

    fun requestDeleteCommentParam(commentId: String): String =
        EncryptUtil.encrypt(EncryptUtil.Params(commentId = commentId))

    fun requestSecondaryCommentListParam(cid: String, pageNumber: Int): String =
        EncryptUtil.encrypt(EncryptUtil.Params(cid = cid, pageNumber = pageNumber))

    /**
     * Same shape as requestSendCommentParam, but keyed by cid instead of mid.
     */
    fun requestSendSecondaryCommentParam(cid: String, type: Int, text: String, at: Map<*, *>): String =
        EncryptUtil.encrypt(EncryptUtil.Params(cid = cid, type = type, text = text, at = at))

    fun requestSearchFollowParam(key: String): String =
        EncryptUtil.encrypt(EncryptUtil.Params(key = key))

    fun requestInviteFriendsParam(inviteCode: String): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let { EncryptUtil.encrypt(EncryptUtil.Params(uid = it, inviteCode = inviteCode)) } ?: ""

    /**
     * level travels in Params.qualified and page in pageNum.
     */
    fun requestApprenticeParam(level: Int, page: Int): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let { EncryptUtil.encrypt(EncryptUtil.Params(uid = it, qualified = level, pageNum = page)) } ?: ""

    fun requestDoubleRewardParam(infoId: String): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let { EncryptUtil.encrypt(EncryptUtil.Params(uid = it, infoId = infoId)) } ?: ""
    fun requestLoginParam(context: Context, iso2: String, password: String): String {
        val phone = UserPrefs.getPhoneNum()
        // Returns "" without encrypting when the phone number stored in UserPrefs or the given
        // password is empty; the phone is never a parameter.
        if (phone.isNullOrEmpty() || password.isNullOrEmpty()) return ""
        // The device IMEI and the iso2 code are sent along with the credentials.
        return EncryptUtil.encrypt(EncryptUtil.Params(phone = phone, password = password,
            device = DeviceInfoUtil.getImei(context), iso2 = iso2))
    }

    /**
     * All six profile fields are sent together, so an edit to one field must still pass the
     * current values of the others.
     */
    fun requestUpdateUserInfoParam(gender: Int, icon: String, birthday: String, name: String, sign: String, email: String): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let {
            EncryptUtil.encrypt(EncryptUtil.Params(uid = it, gender = gender, icon = icon, birthday = birthday, name = name, sign = sign, email = email))
        } ?: ""

    fun requestSendFbInfo(faceBookInfo: FacebookLoginResultBean): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let { EncryptUtil.encrypt(EncryptUtil.Params(uid = it, faceBookInfo = faceBookInfo)) } ?: ""

    fun requestVerifyCodeParam(email: String): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let { EncryptUtil.encrypt(EncryptUtil.Params(uid = it, email = email)) } ?: ""

    /**
     * code is sent as an Int, next to the email and sessionId it belongs to.
     */
    fun requestVerifyEmailParam(email: String, sessionId: String, code: Int): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let {
            EncryptUtil.encrypt(EncryptUtil.Params(uid = it, email = email, sessionId = sessionId, code = code))
        } ?: ""

    /** One page of the user's read or collected news after newsId ("" for the first). */
    fun requestNewsHistoryParam(newsId: String): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let { EncryptUtil.encrypt(EncryptUtil.Params(uid = it, newsId = newsId)) } ?: ""

    /** One page of the user's watched or collected videos after videoId ("" for the first). */
    fun requestVideoHistoryParam(videoId: String): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let { EncryptUtil.encrypt(EncryptUtil.Params(uid = it, videoId = videoId)) } ?: ""

    /**
     * itemsId is a separate Params field from the itemId of the exchange builder.
     */
    fun requestLuckyWheelRewardParam(itemsId: Int): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let { EncryptUtil.encrypt(EncryptUtil.Params(uid = it, itemsId = itemsId)) } ?: ""

    fun requestFirstSubmitParam(data: ETaskSubmitData): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let { EncryptUtil.encrypt(EncryptUtil.Params(uid = it, ETaskData = data)) } ?: ""

    /**
     * Gated on a signed-in uid like the others, but it encrypts the FollowUpSubmitData object
     * itself rather than a Params, so this function does not add the uid.
     */
    fun requestFollowUpParam(data: FollowUpSubmitData): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let { EncryptUtil.encrypt(data) } ?: ""

    /**
     * id is sent as a String; for example, id 7 sends "7" in Params.id.
     */
    fun requestDailyTaskRewardParam(id: Int): String =
        UserPrefs.uid?.takeIf { it != -1 }?.let { EncryptUtil.encrypt(EncryptUtil.Params(uid = it, id = id.toString())) } ?: ""

    /** The typed search term of the moment search. */
    fun requestSuggestionParam(key: String): String =
        EncryptUtil.encrypt(EncryptUtil.Params(key = key))
}
