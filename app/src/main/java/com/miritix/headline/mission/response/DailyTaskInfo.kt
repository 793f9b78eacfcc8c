package com.miritix.headline.mission.response

/**
 * A daily task row; actionStatus 1 is active, 2 is done.
 */
data class DailyTaskInfo(
    val id: Int,
    val icon: String,
    val title: String?,
    val subTitle: String?,
    val actionStatus: Int,
    val info: List<DailyDetailInfo>
)
