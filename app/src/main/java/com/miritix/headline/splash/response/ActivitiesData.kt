/*
 * Serializable payload holding the list of activities inside ActivitiesResponse.
 */
package com.miritix.headline.splash.response

import java.io.Serializable

data class ActivitiesData(
    val activities: List<ActivitiesInfo>
) : Serializable
