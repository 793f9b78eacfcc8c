/*
 * Holds a paged community feed response. Data carries the moments and an isLast flag. Each Moment
 * is a list item whose view type is the type field inherited from BaseMoment, and its photos are
 * Photo entries. Moment and Photo implement Serializable.
 */
package com.miritix.headline.community.bean

import com.miritix.headline.base.response.BaseMoment
import com.miritix.headline.base.response.BaseResponse
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class CommunityPageDataBean(
        var data: Data
) : BaseResponse() {
    data class Data(
            val isLast: Boolean,
            val moment: List<Moment>
    )

    /**
     * When built through this constructor, optional fields default to null, and height and width
     * default to 0.
     */
    data class Moment(
            val ID: String,
            val collect: Boolean,
            val at: Any,
            val authorUser: SocialUserBean,
            val images: String? = null,
            var like: Boolean? = null,
            val language: Int,
            val photos: List<Photo>? = null,
            val status: Int,
            val thumbnails: String? = null,
            val title: String? = null,
            val createTime: String? = null,
            val height: Int?=0,
            val width: Int?=0,
            val preview:String? = null,
            val url:String? = null,
            val content:String? = null
    ) : BaseMoment(), MultiItemEntity,Serializable{
        override fun getItemType(): Int {
            // The non-null assertion throws NullPointerException if the inherited type is still
            // null, so type must be set before an adapter asks for the item type.
            return type!!
        }
    }

    data class Photo(
            val height: Int,
            val originKey: Any,
            val originUrl: String,
            val thumbKey: Any,
            val thumbUrl: String,
            val width: Int
    ):Serializable
}
