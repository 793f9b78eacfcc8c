/*
 * Receives the activity list, possibly null, from ActivitiesPresenter.
 */
package com.miritix.headline.main.view

import com.miritix.headline.splash.response.ActivitiesInfo

interface ActivitiesView {
    fun showActivities(activities: List<ActivitiesInfo>?)
}
