/*
 * Describes one comment image by pixel size, with optional original and thumbnail URLs.
 */
package com.miritix.headline.community.bean

import java.io.Serializable

data class CommentPhoto(
    val height: Int,
    val originUrl: String? = null,
    val thumbUrl: String? = null,
    val width: Int,
) : Serializable
