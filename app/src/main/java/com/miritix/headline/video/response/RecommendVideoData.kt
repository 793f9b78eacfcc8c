/*
 * Holds the recommended video list plus reward, countDown and collect values.
 */
package com.miritix.headline.video.response

class RecommendVideoData(
  val recommend: ArrayList<VideoEntity>,
  val reward:Boolean,
  val countDown:Int,
  val collect:Boolean
)
