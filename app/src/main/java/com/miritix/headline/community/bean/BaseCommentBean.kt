package com.miritix.headline.community.bean

import java.io.Serializable

/**
 * 评论的基础实体类
 */
open class BaseCommentBean(
    var commentCount: Int = 0,
    val createTime: String? = null,
    val id: String? = null,
    var like: Boolean? = null,
    val publishTime: String? = null,
    val status: Int? = null,
    var likeCount: Int = 0,
    var collect: Boolean? = null,
    val user: SocialUserBean? = null,
    val shareCount: Int = 0,
) : Serializable
