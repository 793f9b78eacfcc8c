/*
 * Callbacks for the watched-video list: start and stop of refresh and load-more, the empty view,
 * and a first or appended page.
 */
package com.miritix.headline.user.view

import com.miritix.headline.video.response.VideoData

/**
 * The watched-video list as VideoHistoryPresenter drives it.
 */
interface RecordView {
    fun stopRefresh()
    fun stopLoadMore()
    fun startRefresh()
    fun startLoadMore()
    fun showEmpty()
    fun hideEmpty()
    fun setData(result: VideoData)
    fun appendData(result: VideoData)
}
