package com.miritix.headline.mission.response

/**
 * A sub-step of a daily task; actionUrl is only present for web steps.
 */
data class DailyDetailInfo(
    val title: String?,
    val actionTitle: String?,
    val actionStatus: Int,
    val actionType: Int,
    val actionUrl: String?
)
