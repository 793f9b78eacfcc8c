package com.miritix.headline.user.view

import com.miritix.headline.video.response.VideoData

/**
 * The saved-video list as VideoCollectPresenter's consumers drive it.
 */
interface SavedView {
    /**
     * hideLoading and hideLoadMoreLoading both run at the end of every response and error, so
     * either may arrive when nothing is showing.
     */
    fun showLoading()
    fun hideLoading()
    fun showLoadMoreLoading()
    fun hideLoadMoreLoading()
    fun showEmptyView()
    fun hideEmptyView()
    fun showFirstPage(result: VideoData)
    fun showMorePages(result: VideoData)
}
