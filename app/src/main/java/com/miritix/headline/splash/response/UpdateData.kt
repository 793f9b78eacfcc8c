/*
 * Serializable update details: whether an update exists, its URL, and whether it is forced.
 */
package com.miritix.headline.splash.response

import java.io.Serializable

data class UpdateData(
    val hasUpdate: Boolean,
    val updateUrl: String,
    val force: Boolean
) : Serializable
