/*
 * Serializable follow-up submission data whose three fields are nullable and default to null.
 */
package com.miritix.headline.mission.response

import java.io.Serializable

data class FollowUpSubmitData(var uid: Int? = null, var extraId: String? = null, var lvImages: String? = null):
    Serializable
