package com.miritix.headline.community.moments

import com.miritix.headline.community.bean.CommentListBean

/**
 * View of the moment details screen and its comment list. Each screen overrides what it shows;
 * the presenters' callback names lead to the screens' names.
 */
interface CommunityView {
    /**
     * Every method has an empty default, so a screen overrides only what it shows.
     */
    fun showFirstPage(data: CommentListBean.Data) {}
    fun showNextPage(data: CommentListBean.Data) {}
    fun showLoadingMore() {}
    fun finishLoadMore() {}
    fun showRefreshing() {}
    fun finishRefreshDelayed() {}
    fun showEmptyView() {}
    fun hideEmptyView() {}
    fun onPageChanged(position: Int) {}
    fun onReload() {}
    fun onNetworkError() {}
    fun showLoading() {}
    fun hideLoading() {}
    fun onRetry() {}
    fun onEmpty() {}
    fun onError() {}
    fun onRefresh() {}
    fun onLoadMore() {}
    fun updateFollowStatus(newFollowStatus: Int) {}
    fun onPublished() {}
    fun onCommentLoaded(data: CommentListBean.Data) {}
    fun onCommentDeleted(data: CommentListBean.Data) {}

    // Presenter callbacks, by role, leading to the screens' names
    fun showComments(data: CommentListBean.Data) = showFirstPage(data)
    /**
     * A presenter calling appendComments reaches the screen's showNextPage.
     */
    fun appendComments(data: CommentListBean.Data) = showNextPage(data)
    fun showRefreshLoading() = showRefreshing()
    fun hideRefreshLoading() = finishRefreshDelayed()
    fun showLoadMoreLoading() = showLoadingMore()
    fun hideLoadMoreLoading() = finishLoadMore()
    /**
     * Follow loading goes through the general showLoading and hideLoading. A screen that overrides
     * those also shows follow loading.
     */
    fun showFollowLoading() = showLoading()
    fun hideFollowLoading() = hideLoading()
    fun onFollowStatusChanged(status: Int) = updateFollowStatus(status)
    fun onCommentPublished() = onPublished()
}
