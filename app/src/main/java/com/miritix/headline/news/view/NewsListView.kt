package com.miritix.headline.news.view

import com.miritix.headline.news.response.NewsBean

/**
 * 新闻列表view
 */
interface NewsListView {

    /** The refresh layout draws its own header and footer while a page loads. */
    fun showLoading() {}

    fun showLoadMore() {}

    /**
     * On errors this is called together with finishLoadMore, so both must tolerate an idle state.
     */
    fun finishRefresh()

    fun finishRefreshDelayed()

    fun finishLoadMoreWithNoMoreData()

    fun finishLoadMore()

    fun showRefreshedNews(result: NewsBean.NewsBeanData)

    fun showMoreNews(result: NewsBean.NewsBeanData)

    fun showEmpty()

    fun hideEmpty()
}
