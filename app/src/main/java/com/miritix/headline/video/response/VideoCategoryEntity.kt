package com.miritix.headline.video.response

import java.io.Serializable

data class VideoCategoryEntity(
  val catId: Int,
  val catName: String,
  var isSelected: Boolean = false
): Serializable {
  // Categories are equal by id only; the selection state and name are ignored
  override fun equals(other: Any?): Boolean {
    // Casting throws ClassCastException for null or other types instead of returning false.
    other as VideoCategoryEntity
    return this.catId == other.catId
  }

  /**
   * Hashes by id only, matching equals, so sets treat same-id categories as one.
   */
  override fun hashCode(): Int {
    return catId.hashCode()
  }
}
