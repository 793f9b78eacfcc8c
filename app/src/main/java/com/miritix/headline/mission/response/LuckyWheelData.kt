/*
 * Serializable lucky wheel data with two counts, an item id and the item list.
 */
package com.miritix.headline.mission.response

import java.io.Serializable

data class LuckyWheelData(
    val countNum: Int,
    val num: Int,
    val itemsId: Int,
    val items: List<LuckyWheelItems>
) : Serializable
