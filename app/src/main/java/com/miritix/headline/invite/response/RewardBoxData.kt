/*
 * Pairs a reward box's info with a treasuresTime value, both serializable together.
 */
package com.miritix.headline.invite.response

import java.io.Serializable

data class RewardBoxData(val info: RewardBoxInfo, val treasuresTime: Long) : Serializable
