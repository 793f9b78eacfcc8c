/*
 * Splits the follow-list view in two. The first nine methods are the callbacks an implementer must
 * write. The defaults below map the presenter's generic names onto them, so the presenter and the
 * screen never need to agree on names.
 */
package com.miritix.headline.community.moments

import com.miritix.headline.community.bean.FollowInfoBean
import com.miritix.headline.community.bean.UserFollowBean

/**
 * The followed-user list: the screen's names, and the presenter's calls leading to them by role.
 */
interface UserFollowView {
    fun onFollowListLoaded(data: UserFollowBean.Data)
    fun onMoreFollowsLoaded(data: UserFollowBean.Data)
    fun showRefreshing()
    fun finishRefreshDelayed()
    fun showLoadingMore()
    fun finishLoadMore()
    fun showEmptyView()
    fun hideEmptyView()
    fun onSearchFollowLoaded(result: List<FollowInfoBean>)

    /**
     * Each default only forwards its call; for example, showLoading becomes showRefreshing.
     * Overriding one of them bypasses the screen callback it maps to.
     */
    fun showFollows(data: UserFollowBean.Data) = onFollowListLoaded(data)
    fun appendFollows(data: UserFollowBean.Data) = onMoreFollowsLoaded(data)
    fun showLoading() = showRefreshing()
    fun hideLoading() = finishRefreshDelayed()
    fun showLoadMore() = showLoadingMore()
    fun hideLoadMore() = finishLoadMore()
    fun showEmpty() = showEmptyView()
    fun hideEmpty() = hideEmptyView()
    fun showSearchResult(result: List<FollowInfoBean>) = onSearchFollowLoaded(result)
}
