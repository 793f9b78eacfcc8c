/*
 * Serializable user profile record, carried inside UserResponse through UserInfoHolder; birthday,
 * sign, email, regUrl and phone may be null, and qrCode defaults to null.
 */
package com.miritix.headline.user.response

import java.io.Serializable

data class UserInfo(
    val uid: Int,
    val name: String,
    val icon: String,
    val birthday: String?,
    val gender: Int,
    val country: String, //国别
    val sign: String?,
    val email: String?,
    val area: Int,
    val token: String,
    val gold: Int,
    val status: Int,
    val age: Int,
    val qrCode: String? = null,
    val isGip: Boolean,
    val regUrl: String?,
    val phone: String?
) : Serializable
