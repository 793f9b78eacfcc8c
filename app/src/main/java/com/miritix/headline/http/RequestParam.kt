package com.miritix.headline.http

import android.content.Context
import com.miritix.headline.util.DeviceInfoUtil
import com.miritix.headline.util.EncryptUtil

/**
 * The form field "param" of each request: its fields as JSON, encrypted by EncryptUtil.
 */
object RequestParam {

    fun requestParamLoginStatus(context: Context): String =
        EncryptUtil.encrypt(EncryptUtil.Params(device = DeviceInfoUtil.getImei(context)))

    fun requestUpdateVersionParam(context: Context): String =
        EncryptUtil.encrypt(EncryptUtil.Params(version = DeviceInfoUtil.getAppVersionName(context)))

    fun requestGlNativeAdParam(context: Context): String =
        EncryptUtil.encrypt(EncryptUtil.Params(device = DeviceInfoUtil.getImei(context)))

    fun requestRecommendTabDataParam(mid: String?): String =
        EncryptUtil.encrypt(EncryptUtil.Params(mid = mid))

    fun requestForLikeParam(type: Int, mid: String?): String =
        EncryptUtil.encrypt(EncryptUtil.Params(type = type, mid = mid))

    fun requestReportParam(mid: String?, type: Int, content: String): String =
        EncryptUtil.encrypt(EncryptUtil.Params(mid = mid, type = type, content = content))

    fun requestFollowUserParam(followUid: Int, type: Int): String =
        EncryptUtil.encrypt(EncryptUtil.Params(followUid = followUid, type = type))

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

    fun requestSendSecondaryCommentParam(cid: String, type: Int, text: String, at: Map<Int, String?>): String =
        EncryptUtil.encrypt(EncryptUtil.Params(cid = cid, type = type, text = text, at = at))

    fun requestParamByUidAndPageNum(pageNum: Int): String =
        EncryptUtil.encrypt(EncryptUtil.Params(pageNum = pageNum))

    fun requestSearchFollowParam(key: String): String =
        EncryptUtil.encrypt(EncryptUtil.Params(key = key))
}
