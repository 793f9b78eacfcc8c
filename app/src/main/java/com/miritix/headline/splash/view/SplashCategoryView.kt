/*
 * Callbacks for a screen that shows loading, receives mutable lists of news and video categories,
 * and is told when channels are submitted and loading completes.
 */
package com.miritix.headline.splash.view

import com.miritix.headline.news.response.NewsCategoryEntity
import com.miritix.headline.video.response.VideoCategoryEntity

interface SplashCategoryView {
    fun onChannelsSubmitted()
    fun onLoadComplete()
    fun showLoading()
    fun onNewsCategories(newsCategories: MutableList<NewsCategoryEntity>)
    fun onVideoCategories(videoCategories: MutableList<VideoCategoryEntity>)
}
