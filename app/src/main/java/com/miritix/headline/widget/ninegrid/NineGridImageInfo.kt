package com.miritix.headline.widget.ninegrid

import java.io.Serializable

/**
 * One picture of a nine-grid: its thumbnail, its full picture and its size.
 */
class NineGridImageInfo : Serializable {
    var thumbnailUrl: String? = null
    /**
     * May be null; the preview then shows the thumbnail.
     */
    var originalImageUrl: String? = null
    var imageViewWidth: Int = 0
    var imageViewHeight: Int = 0
}
