/*
 * Describes a video list item whose item type is read from the mutable mType, which defaults to 1.
 */
package com.miritix.headline.video.response

import android.support.annotation.Keep
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

@Keep
data class VideoEntity(
  val id: String = "",
  val catId: Int? = null,
  val imgUrl: String = "",
  val sourceName: String = "",
  val title: String = "",
  val videoUrl: String = "",//视频源
  var mType: Int = 1
) : MultiItemEntity, Serializable{
  /**
   * Returns mType, so reassigning it changes how a multi-type adapter lays out this item.
   */
  override fun getItemType(): Int {
    return mType
  }
}
