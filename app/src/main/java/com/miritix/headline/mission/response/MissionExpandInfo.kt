package com.miritix.headline.mission.response

/**
 * A sub-task row; actionType is compared with JumpType.aceJumpType.
 */
data class MissionExpandInfo(
    val title: String?,
    val actionTitle: String?,
    val actionType: Int,
    val actionUrl: String?
)
