/*
 * Pairs an optional, replaceable preview image with a privately held video URL.
 */
package com.miritix.headline.community.bean

import java.io.Serializable

data class CommentVideo(
    var preview: CommentPhoto? = null,
    private val url: String? = null,
) : Serializable
