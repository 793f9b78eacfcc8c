/*
 * Callbacks for the saved-news list: start and stop of refresh and load-more, the empty view, and
 * a first or appended page.
 */
package com.miritix.headline.user.view

import com.miritix.headline.news.response.NewsBean

/**
 * The saved-news list as NewsCollectPresenter drives it.
 */
interface NewsCollectView {
    fun stopRefresh()
    fun stopLoadMore()
    fun startRefresh()
    fun startLoadMore()
    fun showEmpty()
    fun hideEmpty()
    fun setData(result: NewsBean.NewsBeanData)
    fun appendData(result: NewsBean.NewsBeanData)
}
