/*
 * Holds a comment's optional text, image list and video, each nullable.
 */
package com.miritix.headline.community.bean

import java.io.Serializable

data class CommentContent(
    val text: String? = null,
    val img: List<CommentPhoto>? = null,
    val video: CommentVideo? = null,
) : Serializable
