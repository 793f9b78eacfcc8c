/*
 * One serializable activity entry: an image URL, an integer type and a jump URL.
 */
package com.miritix.headline.splash.response

import java.io.Serializable

data class ActivitiesInfo(
    val imageUrl: String,
    val type: Int,
    val jumpUrl: String
) : Serializable
