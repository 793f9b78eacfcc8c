/*
 * Wraps a video entity or a native ad as one list item. Its item type starts at 1 and changes only
 * through vmType or setVmTypeIfAdNotNull.
 */
package com.miritix.headline.video.viewmodel

import com.miritix.headline.ad.admodel.GLNativeADModel
import com.miritix.headline.video.response.VideoEntity
import com.chad.library.adapter.base.entity.MultiItemEntity

class VideoEntityVM: MultiItemEntity {
  private var type: Int = 1
  private var videoEntityItem: VideoEntity? = null
  private var adNative: GLNativeADModel? = null

  override fun getItemType(): Int {
    return type
  }

  // Picks the list item type from the ad network that delivered the native ad
  fun setVmTypeIfAdNotNull(){
    // Does nothing while ad is null, so assign ad before calling this.
    adNative?.apply {
      type = when(adFrom){
        "GLADFromFaceBook" -> 6
        "GLADFromAdMob" -> 5
        "GLADFromMintegral" -> 7
        else -> 8
      }
    }
  }

  /**
   * Reads and writes the same field that getItemType returns.
   */
  var vmType: Int
    get() = type
    set(type) { this.type = type }

  var entityItem: VideoEntity?
    get() = videoEntityItem
    set(item) { videoEntityItem = item }

  var ad: GLNativeADModel?
    get() = adNative
    set(ad) { adNative = ad }
}
