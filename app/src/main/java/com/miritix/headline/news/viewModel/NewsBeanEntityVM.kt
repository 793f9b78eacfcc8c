/*
 * Wraps one news list item, either a news entity or a native ad, for a multi-type adapter that
 * reads getItemType. The type starts at 1 and is set through vmType or by setVmTypeIfAdNotNull,
 * and whichever of those runs last wins.
 */
package com.miritix.headline.news.viewModel

import com.miritix.headline.ad.admodel.GLNativeADModel
import com.miritix.headline.news.response.NewsBean
import com.chad.library.adapter.base.entity.MultiItemEntity

class NewsBeanEntityVM: MultiItemEntity {

    private var type = 1

    private var obj:Any? = null

    private var mNewsBeanEntityItem : NewsBean.NewsBeanEntity?= null

    private var adNative: GLNativeADModel? = null

    override fun getItemType(): Int = type

    /**
     * Stays null until setIsLast is called, so callers of getIsLast must handle null.
     */
    private var isLast: Boolean? = null

    var entityItem: NewsBean.NewsBeanEntity?
        get() = mNewsBeanEntityItem
        set(item) { mNewsBeanEntityItem = item }

    var ad: GLNativeADModel?
        get() = adNative
        set(value) { adNative = value }

    fun setIsLast(isLast: Boolean) {
        this.isLast = isLast
    }

    fun getIsLast(): Boolean? = isLast

    /**
     * Has no effect while ad is null, so assign ad first. A null or unrecognised adFrom gives 8.
     */
    fun setVmTypeIfAdNotNull() {
        if (adNative != null) {
            // item type of the native ad, by ad source
            type = when (adNative?.adFrom) {
                "GLADFromAdMob" -> 5
                "GLADFromFaceBook" -> 6
                "GLADFromMintegral" -> 7
                else -> 8
            }
        }
    }

    var vmType: Int
        get() = type
        set(vmType) { type = vmType }
}
