package com.miritix.headline.ad.admodel

import com.miritix.headline.ad.bean.GLNativeBean
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.mintegral.msdk.out.Campaign

/**
 * One buffered native ad: the network it came from (adFrom) and that network's own ad object (ad),
 * which the row binders cast back by adFrom.
 */
class GLNativeADModel(val adFrom: String, val ad: Any) {

    /**
     * The ad is held as Any, so the adFrom string is the only record of which network's type it
     * is. Each network gets one fixed string, and an empty input gives an empty result.
     */
    companion object {
        // Each copies the list, since the loaders clear theirs right after the callback.
        @JvmStatic
        fun transFromGallopNativeAds(ads: List<GLNativeBean.Ad>): Collection<GLNativeADModel> =
            ads.map { GLNativeADModel("GLADFromGallop", it) }

        @JvmStatic
        fun transFromFaceBookNativeAds(ads: List<NativeAd>): Collection<GLNativeADModel> =
            ads.map { GLNativeADModel("GLADFromFaceBook", it) }

        @JvmStatic
        fun transFromAdMobNativeAds(ads: List<UnifiedNativeAd>): Collection<GLNativeADModel> =
            ads.map { GLNativeADModel("GLADFromAdMob", it) }

        @JvmStatic
        fun transFromMintegralNativeAds(campaigns: List<Campaign>): Collection<GLNativeADModel> =
            campaigns.map { GLNativeADModel("GLADFromMintegral", it) }
    }
}
