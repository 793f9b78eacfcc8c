package com.miritix.headline.config

import com.miritix.headline.BuildConfig

object UrlConfig {
    /**
     * Every URL below is built from baseUrl once, when the object first loads. The setting
     * headline.baseUrl names the host when given; otherwise the flag's value at build time does.
     */
    val baseUrl = System.getProperty("headline.baseUrl") ?: if (BuildConfig.UrlConfig) {
        "https://api.newsfeed.example"
    } else {
        "http://192.168.2.190:8083"
    }
    val goldStoreUrl = "${baseUrl}/new/goldStore?param="
    val couponsUrl = "${baseUrl}/webStore/coupons?param="

    /**
     * These strings read baseUrl when ImageUrls first loads, so they always share the outer host.
     */
    object ImageUrls {
        val adPosImgUrl = "${baseUrl}/view/eTask/example/android/adPosImg"
        val appStoreImgUrl = "${baseUrl}/view/eTask/example/android/appStoreImg"
        val appRankImgUrl = "${baseUrl}/view/eTask/example/android/appRankImg"
    }
}
