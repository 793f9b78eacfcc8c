package com.miritix.headline.mission.response

/**
 * One mission section with its expandable sub-tasks.
 */
data class MissionInfo(
    val sectionImg: String,
    val sectionTitle: String?,
    val info: List<MissionExpandInfo>
)
