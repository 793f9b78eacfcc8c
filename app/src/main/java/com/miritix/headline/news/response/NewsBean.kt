/*
 * Wraps a news-list reply: the base code and message plus one page of entries and an isLast flag,
 * with each entry giving its type as its adapter item type.
 */
package com.miritix.headline.news.response

import android.support.annotation.Keep
import com.miritix.headline.base.response.BaseResponse
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

@Keep
class NewsBean(code: Int, msg: String, val data: NewsBeanData) : BaseResponse(code, msg) {


    data class NewsImages(val url: String, val hdpi: Boolean) : Serializable

    data class NewsBeanEntity(
            val newsId: String = "",
            val title: String = "",
            val subTitle: String = "",
            val publishTime: String = "",
            val images: List<NewsImages>? = null,
            var type: Int = 1)
        : MultiItemEntity, Serializable {
        /**
         * Returns the mutable type field, which defaults to 1, so a multi-type adapter picks a row
         * layout for each entry.
         */
        override fun getItemType(): Int {
            return type
        }
    }

    class NewsBeanData(val news: List<NewsBeanEntity>, val isLast: Boolean)
}
