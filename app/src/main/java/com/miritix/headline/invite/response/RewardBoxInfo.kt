/*
 * Carries a reward box's text (title, content, highlight, remarks), an actionType code, its action
 * title and a canDouble flag.
 */
package com.miritix.headline.invite.response

import java.io.Serializable

data class RewardBoxInfo(
    val infoId: String,
    val title: String,
    val content: String,
    val highlight: String,
    val remarks: String,
    val actionType: Int,
    val canDouble: Boolean,
    val actionTitle: String, ) : Serializable
