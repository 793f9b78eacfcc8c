package com.miritix.headline.video.callback

import com.miritix.headline.video.response.VideoCategoryEntity

/**
 * Callbacks for loading categories, including the loading and error states.
 */
interface CategoryView {

    fun showError(message: String)
    fun showCategories(categories: List<VideoCategoryEntity>)
    fun showLoading()
    fun hideLoading()
    fun onChannelsSaved()
}
