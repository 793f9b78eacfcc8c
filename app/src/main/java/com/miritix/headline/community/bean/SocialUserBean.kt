/*
 * Serializable user profile record holding counts, name, icon, sign, tag, uid, and language and
 * area codes.
 */
package com.miritix.headline.community.bean

import java.io.Serializable

data class SocialUserBean(
        val fansCount: Int,
        val followCount: Int,
        var followStatus: Int,
        val icon: String,
        val likeCount: Int,
        val name: String,
        val sign: String,
        val tag: String,
        val uid: Int,
        val workCount: Int,
        val language: Int,
        val area: Int
) : Serializable
