/*
 * Carries the video category list, which may be null.
 */
package com.miritix.headline.video.response

class VideoCategoryData(
  val categories: List<VideoCategoryEntity>?
)
