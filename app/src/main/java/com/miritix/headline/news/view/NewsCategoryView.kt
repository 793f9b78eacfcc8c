/*
 * Callbacks a category presenter uses to drive its view: first display of categories, full
 * replacement after changes, and loading indicator toggles.
 */
package com.miritix.headline.news.view

import com.miritix.headline.news.response.NewsCategoryEntity

/**
 * 新闻栏目view
 */
interface NewsCategoryView {

    /**
     * 显示栏目
     * @param categoryList 栏目实体类列表
     */
    fun showCategories(categoryList: List<NewsCategoryEntity>)

    /**
     * 重设分类
     * @param categoryList
     */
    fun refreshCategories(categoryList: List<NewsCategoryEntity>)

    fun showLoading()

    fun hideLoading()
}
