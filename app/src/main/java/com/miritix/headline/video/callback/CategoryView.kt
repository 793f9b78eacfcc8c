package com.miritix.headline.video.callback

import com.miritix.headline.video.response.VideoCategoryEntity

/**
 * Callbacks for loading categories, including the empty and error states.
 */
interface CategoryView {

    fun showError(message: String)
    fun showCategories(categories: List<VideoCategoryEntity>)
    fun showEmpty()
    fun showLoading()
    fun hideLoading()
}
