/*
 * Wraps one recommended-news row, either recommended news info or a native ad, for a multi-type
 * adapter that reads getItemType. The type starts at 1 and is replaced by vmType or
 * setVmTypeIfAdNotNull, whichever runs last.
 */
package com.miritix.headline.news.viewModel

import com.miritix.headline.ad.admodel.GLNativeADModel
import com.miritix.headline.news.response.NewsDetailResponse
import com.chad.library.adapter.base.entity.MultiItemEntity

class NewsRecommendVM : MultiItemEntity {
    private var type = 1
    private var mRecommendNewsInfo: NewsDetailResponse.RecommendNewsInfo? = null
    private var adNative: GLNativeADModel? = null

    override fun getItemType(): Int = type

    var entityItem: NewsDetailResponse.RecommendNewsInfo?
        get() = mRecommendNewsInfo
        set(item) { mRecommendNewsInfo = item }

    var ad: GLNativeADModel?
        get() = adNative
        set(value) { adNative = value }

    /**
     * Leaves the type unchanged while ad is null. Any source other than the two named, including a
     * null adFrom, maps to 7.
     */
    fun setVmTypeIfAdNotNull() {
        if (adNative != null) {
            // item type of the native ad, by ad source
            type = when (adNative?.adFrom) {
                "GLADFromAdMob" -> 5
                "GLADFromFaceBook" -> 6
                else -> 7
            }
        }
    }

    var vmType: Int
        get() = type
        set(vmType) { type = vmType }
}
