/*
 * Implemented by CommunityBaseActivity: paired show/hide calls for progress, plus calls that
 * replace, append or prepend replies and set the follow status.
 */
package com.miritix.headline.community.moments

import com.miritix.headline.community.bean.CommentListBean
import com.miritix.headline.community.bean.PublishCommentBean

/**
 * The reply thread of one comment, as CommentPresenter drives it.
 */
interface CommentDetailsView {
    fun showLoading()
    fun hideLoading()
    fun showLoadMore()
    fun hideLoadMore()
    fun setComments(data: CommentListBean.Data)
    fun appendComments(data: CommentListBean.Data)
    fun setPublishedComment(data: PublishCommentBean.Data?)
    fun showFollowLoading()
    fun hideFollowLoading()
    fun updateFollowStatus(status: Int)
}
