/*
 * Models a paged comment-list response, where Data holds one page of comments and isLast marks the
 * final page.
 */
package com.miritix.headline.community.bean

import com.miritix.headline.base.response.BaseResponse
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class CommentListBean(val data: Data) : BaseResponse() {

    data class Data(
        val commentList: List<Comment>,
        val isLast: Boolean,
    )

    /**
     * As a data class, its equals, hashCode and copy use only these six properties, not inherited
     * fields such as id.
     */
    data class Comment(
        val atMap: Map<String, String>? = null,
        val parent: Parent? = null,
        var isLike: Boolean = false,
        val type: Int = 0,
        val shareUrl: String? = null,
        val contentData: CommentContent? = null
    ) : BaseCommentBean(), MultiItemEntity, Serializable {
        override fun getItemType() = type
    }
}
