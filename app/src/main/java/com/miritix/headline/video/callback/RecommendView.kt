package com.miritix.headline.video.callback

import com.miritix.headline.video.response.RecommendVideoResponse

/**
 * Callbacks for the recommended-video list and its item count.
 */
interface RecommendView {

    fun showRecommendVideos(response: RecommendVideoResponse)
    /**
     * Receives the new item count after a load.
     */
    fun updateItemCount(count: Int)
    fun showError(message: String)
    fun showMessage(message: String)
    fun hideLoading()

}
