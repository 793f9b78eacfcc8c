/*
 * Receives category lists through two separate delivery methods and shows or hides a loading
 * indicator.
 */
package com.miritix.headline.video.callback

import com.miritix.headline.video.response.VideoCategoryEntity

interface CategoryListView {

    fun showNextCategories(categories: List<VideoCategoryEntity>)
    fun showCategories(categories: List<VideoCategoryEntity>)
    fun hideLoading()
    fun showLoading()
}
