/*
 * One serializable lucky wheel item whose five fields are non-null with no defaults.
 */
package com.miritix.headline.mission.response

import java.io.Serializable

data class LuckyWheelItems(
    val itemId: String,
    val type: Int,
    val image: String,
    val createTime: String,
    val title: String
) : Serializable
