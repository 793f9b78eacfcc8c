/*
 * Serializable reward data that pairs a LuckyWheelRewardItem with an Int num.
 */
package com.miritix.headline.mission.response

import java.io.Serializable

data class LuckyWheelRewardData(val item: LuckyWheelRewardItem, val num: Int) :
    Serializable
