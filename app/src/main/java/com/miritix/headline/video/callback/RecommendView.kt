package com.miritix.headline.video.callback

import com.miritix.headline.video.response.RecommendVideoResponse

/**
 * Callbacks for the recommended-video list, its reward and collect state.
 */
interface RecommendView {

    fun showRecommendVideos(response: RecommendVideoResponse)
    /**
     * Shows the reward granted for watching.
     */
    fun showReward(count: Int)
    fun showError(message: String)
    fun showMessage(message: String)
    fun showCollectResult()

}
