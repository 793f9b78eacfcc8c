/*
 * Reward item with the same five non-null fields as LuckyWheelItems.
 */
package com.miritix.headline.mission.response

data class LuckyWheelRewardItem(
    val itemId: String,
    val type: Int,
    val image: String,
    val createTime: String,
    val title: String
)
