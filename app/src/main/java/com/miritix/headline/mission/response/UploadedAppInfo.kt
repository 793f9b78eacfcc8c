package com.miritix.headline.mission.response

/**
 * A submitted app; appId becomes FollowUpSubmitData.extraId.
 */
data class UploadedAppInfo(
    val appId: String?,
    val appName: String?,
    val appIcon: String
)
