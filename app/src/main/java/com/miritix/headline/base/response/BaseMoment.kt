/*
 * Open, serializable base for a feed item's ids, author, counts and like/collect flags. Every
 * field has a default, so the object can be built empty. Only isLike, likeCount and commentCount
 * are mutable, so they can change after construction.
 */
package com.miritix.headline.base.response

import java.io.Serializable

open class BaseMoment(
        val mid: String? = null, // 记录id
        val id: String? = null, // 文章id
        val sid: String? = null,
        val authorId: Int? = null,
        val authorIcon: String? = null,
        val authorName: String? = null,
        val type: Int? = null,
        var isLike: Boolean = false, // 0=未点赞 1=已点赞
        var likeCount: Int? = null,
        var commentCount: Int? = null,
        val shareCount: Int? = null,
        val shareUrl: String? = null,
        val likeAble: Boolean = false, // 0=不可点赞 1=可点赞
        val isCollect: Boolean = false, // 0=未收藏 1=已收藏
        val publishTime: String? = null,
        val rewardCount:Int?=null
) : Serializable
