/*
 * Models a response whose payload is a list of native ads, each ad carrying title, body, image and
 * icon addresses, action and source codes, and links.
 */
package com.miritix.headline.ad.bean

import com.miritix.headline.base.response.BaseResponse

data class GLNativeBean(val data: Data) : BaseResponse() {

    data class Data(val ads: List<Ad>)

    data class Ad(
            val actionTitle: String,
            val actionType: Int,
            val body: String,
            val icon: String,
            val id: String,
            val image: String,
            val shortUrl: String,
            val sourceType: Int,
            val title: String,
            val webUrl: String
    )

}
