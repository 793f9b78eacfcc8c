/*
 * Serializable data for a task submission, bundling image and id fields with app info.
 */
package com.miritix.headline.mission.response

import com.miritix.headline.base.response.AppInfo
import java.io.Serializable

/**
 * Every field is nullable with a null default except appInfo, which defaults to a new AppInfo().
 */
data class ETaskSubmitData(
    var adImg: String? = null,
    var appStoreImg: String? = null,
    var lvImages: String? = null,
    var sourceAppId: String? = null,
    var uid: Int? = null,
    var ulr: String? = null,
    val appInfo: AppInfo = AppInfo()
) : Serializable
