package com.miritix.headline.news.view

import com.miritix.headline.news.response.NewsCategoryEntity

/**
 * 新闻频道view
 */
interface NewsChannelView {
    /**
     * 展示新闻频道列表
     * @param categoryList
     */
    fun showChannels(categoryList: List<NewsCategoryEntity>)

    /**
     * 显示正在加载
     */
    fun showLoading()

    /**
     * 隐藏正在加载
     */
    fun hideLoading()

    /**
     * 频道已保存
     */
    fun onChannelsSaved()

    /**
     * 通用消息显示
     * @param msg
     */
    fun showMessage(msg: String)
}
