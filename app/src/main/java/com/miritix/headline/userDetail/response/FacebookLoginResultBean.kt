/*
 * Mutable Facebook profile fields, all null by default; EncryptUtil.Params carries it as
 * faceBookInfo.
 */
package com.miritix.headline.userDetail.response

data class FacebookLoginResultBean(var fbId: String ?=null,var fbName: String?=null,
                                   var email: String?=null, var icon: String?=null)
