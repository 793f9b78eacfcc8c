/*
 * Turns request parameters into an encrypted string in two steps: the object is serialized to JSON
 * with JsonUtil, then that text goes to AesCipher.encrypt with the key from JniKeys.getKey(). Both
 * encrypt overloads take this same path and the object keeps no state, so calls can come in any
 * order. Params is a flat set of optional request fields, so one constructor call with named
 * arguments can build the body for many different requests, leaving the rest null.
 */
package com.miritix.headline.util

import android.support.annotation.Keep
import com.miritix.headline.config.keys.JniKeys
import com.miritix.headline.mission.response.ETaskSubmitData
import com.miritix.headline.user.response.UserInfo
import com.miritix.headline.userDetail.response.FacebookLoginResultBean
import com.google.gson.annotations.SerializedName
import java.io.File

object EncryptUtil {

    //普通加密方法
    @JvmStatic
    fun encrypt(params: Params): String {
        // Gson serialization through JsonUtil; which null fields are left out depends on how
        // toJson is set up.
        val json = JsonUtil.toJson(params)
        // The key is fetched from JniKeys on every call, not cached here, and the cipher's string
        // is returned unchanged, so its encoding is whatever AesCipher produces.
        return AesCipher.encrypt(json, JniKeys.getKey())
    }

    //任意对象加密方法
    @JvmStatic
    fun encrypt(params: Any): String {
        // Overload resolution picks the Params version when the static type is Params, so this one
        // serves any other object, such as a map; its JSON shape follows that object's own fields.
        val json = JsonUtil.toJson(params)
        // Same key and cipher as the Params overload, so both give output in one format.
        return AesCipher.encrypt(json, JniKeys.getKey())
    }

    @Keep
    class Params constructor(
            val phone: String? = null,
            val password: String? = null,
            val device: String? = null,
            val userInfo: UserInfo? = null,
            val uid: Int? = null,
            val gameId: Long? = null,
            val tpid: Int?=null,
            val friendUid: String? = null,
            val receiveAccounts: String? = null,
            val cardId: Int?=null,
            val currencyId: Int?=null,
            val timeStamp: Long = System.currentTimeMillis(),
            val time: Long = System.currentTimeMillis(),
            @Suppress("unused") val gender: Int? = null,
            @Suppress("unused") val birthday: String? = null,
            @Suppress("unused") val invitationCode: String? = null,
            @Suppress("unused") val orderDetail: String? = null,
            @Suppress("unused") val paymentType: Int? = null,
            @Suppress("unused") val tpname: String? = null,
            @Suppress("unused") @SerializedName("userGrindingIceProgress") val icebreakingProgress: Int? = null,
            @Suppress("unused") val emulatorInfo: String? = null,
            @Suppress("unused") val goodId: String? = null,
            @Suppress("unused") val ticketId: Int? = null,
            @Suppress("unused") val catId: Int? = null,
            @Suppress("unused") val type: Int? = null,
            @Suppress("unused") val newId: String? = null,
            @Suppress("unused") val newsId: String? = null,
            @Suppress("unused") val status: Int? = null,
            @Suppress("unused") val videoId: String? = null,
            @Suppress("unused") val entityId: String? = null,
            @Suppress("unused") val entityType: Int? = null,
            @Suppress("unused") val id: String? = null,
            @Suppress("unused") val inviteCode: String? = null,
            @Suppress("unused") val icon: String? = null,
            @Suppress("unused") val name: String? = null,
            @Suppress("unused") val sign: String? = null,
            @Suppress("unused") val email: String? = null,
            @Suppress("unused") val sessionId: String? = null,
            @Suppress("unused") val code: Int? = null,
            @Suppress("unused") val momentId: String? = null,
            @Suppress("unused") val content: String? = null,
            @Suppress("unused") val pageNum: Int? = null,
            @Suppress("unused") val itemId: String? = null,
            @Suppress("unused") val payee: String?=null,
            @Suppress("unused") val accountId: String?=null,
            @Suppress("unused") val qrCode: String?=null,
            @Suppress("unused") val mid: String?=null,
            @Suppress("unused") val text: String?=null,
            @Suppress("unused") val files: File?=null,
            @Suppress("unused") val at: Map<*, *>?=null,
            @Suppress("unused") val commentId:String?=null,
            @Suppress("unused") val followUid:Int?=null,
            @Suppress("unused") val cid:String?=null,
            @Suppress("unused") val key:String?=null,
            @Suppress("unused") val query:String?=null,
            @Suppress("unused") val pageNumber:Int?=null,
            @Suppress("unused") val rcs:Any?=null,
            @Suppress("unused") val qualified:Int?=null,
            @Suppress("unused") val newsCategories:String?=null,
            @Suppress("unused") val videoCategories:String?=null,
            @Suppress("unused") val itemsId:Int?=null,
            @Suppress("unused") val ETaskData: ETaskSubmitData?=null,
            @Suppress("unused") val infoId: String?=null,
            @Suppress("unused") val version: String?=null,
            @Suppress("unused") val iso2: String?=null,
     @Suppress("unused")  val faceBookInfo: FacebookLoginResultBean?=null
    )
}
