package com.miritix.headline.mission.response

/**
 * An app the ad came from; appId becomes ETaskSubmitData.sourceAppId.
 */
data class SourceAppInfo(
    val appId: String?,
    val appName: String?,
    val appIcon: String
)
