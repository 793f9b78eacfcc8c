/*
 * Callbacks for the read-news list: start and stop of refresh and load-more, the empty view, and a
 * first or appended page.
 */
package com.miritix.headline.user.view

import com.miritix.headline.news.response.NewsBean

/**
 * The read-news list as NewsHistoryPresenter drives it.
 */
interface NewsRecordView {
    fun finishRefresh()
    fun finishLoadMore()
    fun startRefresh()
    fun startLoadMore()
    fun showEmptyView()
    fun hideEmptyView()
    fun showNews(result: NewsBean.NewsBeanData)
    fun appendNews(result: NewsBean.NewsBeanData)
}
