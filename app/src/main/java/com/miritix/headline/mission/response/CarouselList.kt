package com.miritix.headline.mission.response

import com.miritix.headline.splash.response.ActivitiesInfo

/**
 * A carousel entry has the same fields and type codes as an activity entry (imageUrl, type,
 * jumpUrl), so the existing class is reused under the name the mission screens import.
 */
typealias CarouselList = ActivitiesInfo
