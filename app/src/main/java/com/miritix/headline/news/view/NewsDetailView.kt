package com.miritix.headline.news.view

import com.miritix.headline.news.response.NewsDetailResponse

/**
 * 新闻详情view
 */
interface NewsDetailView {

    /**
     * Reward request results; showError also ends the reward countdown.
     */
    fun showError(message: String)

    fun showMessage(message: String)

    fun showReward(count: Int)

    fun showLoading()

    fun hideLoading()

    fun showCollectResult()

    fun showDetail(detail: NewsDetailResponse.NewsDetailData)
}
