/*
 * Callbacks that report the outcome of loading a list of native ads.
 */
package com.miritix.headline.ad.base

import com.miritix.headline.ad.bean.GLNativeBean

interface GLNativeAdListener {
    fun onAdListIsEmpty()
    fun onAdListLoadError(error : String?)
    fun onAdListLoadSuccess(ads: List<GLNativeBean.Ad>?)
}
