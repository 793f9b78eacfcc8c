/*
 * Models a news detail reply: article content, reward, collect and countDown values, and
 * recommended articles that each give their mType as the adapter item type.
 */
package com.miritix.headline.news.response

import android.support.annotation.Keep
import com.miritix.headline.base.response.BaseResponse
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

@Keep
class NewsDetailResponse(code: Int, msg: String, val data: NewsDetailData) : BaseResponse(code, msg) {
    class NewsDetailData(
        val reward: Boolean,
        val recommend: List<RecommendNewsInfo>,
        val countDown: Int,
        val collect: Boolean,
        val content: String
    ) : Serializable

    data class RecommendNewsInfo(
        val newsId: String,
        val title: String,
        val subTitle: String,
        val publishTime: String,
        val images: List<NewsImages>,
        var mType: Int = 1
    ) : Serializable, MultiItemEntity {
        /**
         * mType defaults to 1 and can be reassigned after parsing to choose another row layout.
         */
        override fun getItemType(): Int {
            return mType
        }
    }

    /**
     * A separate type from NewsBean.NewsImages despite the same fields, so values of one cannot be
     * passed as the other.
     */
    data class NewsImages(
        val url: String,
        val hdpi: Boolean
    ) : Serializable

}
