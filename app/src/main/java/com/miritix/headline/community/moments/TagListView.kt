/*
 * Callbacks for a screen that shows a tag list and a progress indicator.
 */
package com.miritix.headline.community.moments

interface TagListView {
    fun showTags(list: MutableList<String>)

    fun showProgress()

    fun hideProgressSoon()

    fun hideProgressLater()
}
