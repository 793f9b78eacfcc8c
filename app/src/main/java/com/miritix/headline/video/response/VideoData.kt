/*
 * Holds a list of videos together with an isLast flag.
 */
package com.miritix.headline.video.response

import java.io.Serializable

data class VideoData(
  val videos: List<VideoEntity>,
  val isLast: Boolean
): Serializable
