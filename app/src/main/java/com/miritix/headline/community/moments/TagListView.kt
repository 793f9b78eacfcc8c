package com.miritix.headline.community.moments

interface TagListView {
    /**
     * Receives a mutable list, so the view may reorder or edit it.
     */
    fun showTags(list: MutableList<String>)

    fun clear()

    fun showLoading()

    fun hideLoading()
}
