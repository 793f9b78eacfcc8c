/*
 * Response wrapping the single comment returned after publishing, typed as
 * CommentListBean.Comment.
 */
package com.miritix.headline.community.bean

import com.miritix.headline.base.response.BaseResponse

data class PublishCommentBean(
    val data: Data
) : BaseResponse() {
    data class Data(
        val comment: CommentListBean.Comment
    )
}
