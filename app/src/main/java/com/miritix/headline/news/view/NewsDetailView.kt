package com.miritix.headline.news.view

import com.miritix.headline.news.response.NewsDetailResponse

/**
 * 新闻详情view
 */
interface NewsDetailView {

    /**
     * Detail screen setters, each updating one part of the page.
     */
    fun showTitle(title: String)

    fun showContent(content: String)

    fun showCommentCount(count: Int)

    fun showEmpty()

    fun showLoading()

    fun hideLoading()

    fun showDetail(detail: NewsDetailResponse.NewsDetailData)
}
