package com.miritix.headline.video.callback

import com.miritix.headline.video.response.VideoData

/**
 * Callbacks for one video channel's list.
 */
interface VideoListView {

    /** The refresh layout draws its own header and footer while a page loads. */
    fun showRefreshLoading() {}

    /**
     * Empty by default, like showRefreshLoading; override only to draw a separate indicator.
     */
    fun showLoadMoreLoading() {}

    /** Ends the refresh. */
    fun finishRefresh()

    /**
     * VideoListFragment ends the refresh 1500 ms later here.
     */
    fun finishRefreshDelayed()

    /** Ends the load-more with no more data. */
    fun finishLoadMoreWithNoMoreData()

    fun finishLoadingMore()

    fun onRefreshSuccess(result: VideoData)

    fun onLoadMoreSuccess(result: VideoData)

    fun showEmptyView()

    fun hideEmptyView()
}
