/*
 * Keeps two shared pools of native ads, one for the home list and one for the detail list, and
 * refills them from several ad networks through helper objects created on first use. loadAds
 * chains the network requests with RxJava, so each network is asked only after the one before it
 * completes. Every network callback converts its results into GLNativeADModel entries and appends
 * them to the matching pool. takeAds removes ads from the front of a pool and then calls loadAds
 * so the pool is topped up again. The pools and helpers live in the companion and are shared by
 * every instance, while the pendingCount counter belongs to one instance.
 */
package com.miritix.headline.ad.adhelper.nativeAd.singletonHelper

import com.miritix.headline.ad.admodel.GLNativeADModel
import com.miritix.headline.ad.nativead.AdmobNativeAdHelper
import com.miritix.headline.ad.nativead.FacebookNativeAdHelper
import com.miritix.headline.ad.nativead.GallopNativeAdHelper
import com.miritix.headline.ad.nativead.MintegralNativeAdHelper
import com.miritix.headline.ad.bean.GLNativeBean
import com.miritix.headline.config.AdUnitIds
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.mintegral.msdk.out.Campaign
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

//生成广告信息流负责类
class SingletonGLNativeADHelper{

    /**
     * State here is shared by every SingletonGLNativeADHelper, including any made with the public
     * constructor instead of INSTANCE.
     */
    companion object {

        /**
         * Created on first access under a lock; getInstance returns this same object.
         */
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SingletonGLNativeADHelper() }

        fun getInstance() = INSTANCE

        /**
         * Home-list pool, filled by loadAds(101) and drained from the front by takeAds(101).
         */
        private val homeAds = ArrayList<GLNativeADModel>()

        /**
         * Detail-list pool, filled by loadAds(102) and drained by takeAds for any page type other
         * than 101.
         */
        private val detailAds = ArrayList<GLNativeADModel>()

        @JvmField var gallopHelper: GallopNativeAdHelper?=null

        /**
         * Creates the Gallop helper on the first call and reuses it afterwards. The other obtain
         * methods follow the same pattern, so one helper of each kind serves every home-page load.
         */
        fun obtainGallopHelper():GallopNativeAdHelper{
            if (gallopHelper==null){
                gallopHelper=GallopNativeAdHelper()
            }
            return gallopHelper as GallopNativeAdHelper
        }

        @JvmField var admobHelper: AdmobNativeAdHelper?=null

        fun obtainAdmobHelper():AdmobNativeAdHelper{
            if (admobHelper==null){
                admobHelper= AdmobNativeAdHelper()
            }
            return admobHelper as AdmobNativeAdHelper
        }

        @JvmField var facebookHelper: FacebookNativeAdHelper?=null

        fun obtainFacebookHelper():FacebookNativeAdHelper{
            if (facebookHelper==null){
                facebookHelper= FacebookNativeAdHelper()
            }
            return facebookHelper as FacebookNativeAdHelper
        }

        @JvmField var mintegralHelper: MintegralNativeAdHelper?=null

        fun obtainMintegralHelper():MintegralNativeAdHelper{
            if (mintegralHelper==null){
                mintegralHelper= MintegralNativeAdHelper()
            }
            return mintegralHelper as MintegralNativeAdHelper
        }

        // Getter forms for callers that only bind when the helper exists.
        fun getFacebookHelper() = facebookHelper

        fun getAdmobHelper() = admobHelper

        fun getMtgHelper() = mintegralHelper

        //专用于Detail页面的Admob
        @JvmField var detailAdmobHelper: AdmobNativeAdHelper?=null

        /**
         * A separate Admob instance means setListener on the detail page leaves the home-page
         * Admob helper's listener in place. The return type is nullable although a helper is
         * always created, which is why loadAds calls it with safe calls.
         */
        fun obtainDetailAdmobHelper():AdmobNativeAdHelper?{
            if (detailAdmobHelper==null){
                detailAdmobHelper=AdmobNativeAdHelper()
            }
            return detailAdmobHelper
        }

        //专用于Detail页面的Facebook
        @JvmField var detailFacebookHelper: FacebookNativeAdHelper?=null

        fun obtainDetailFacebookHelper():FacebookNativeAdHelper?{
            if (detailFacebookHelper==null){
                detailFacebookHelper=FacebookNativeAdHelper()
            }
            return detailFacebookHelper
        }

        //专用于Detail页面的Mintegral
        @JvmField var detailMintegralHelper: MintegralNativeAdHelper?=null

        fun obtainDetailMintegralHelper():MintegralNativeAdHelper?{
            if (detailMintegralHelper==null){
                detailMintegralHelper=MintegralNativeAdHelper()
            }
            return detailMintegralHelper
        }

    }

    /**
     * Counts down how many more ads a load still wants. It is set to 10 at the start of each load
     * and lowered by each batch size. Both page types reset and decrement this one field on the
     * same instance.
     */
    private var pendingCount =0


    /**
     * Page type 101 refills the home pool and 102 the detail pool; any other value matches no
     * branch and requests nothing.
     */
    fun loadAds(pageType:Int){
        when(pageType){
            //首页列表广告
            101->{

                // A pool that already holds 10 or more ads is not refilled. A call made while an
                // earlier chain is still waiting passes this check too if the pool is below 10.
                if (homeAds.size>=10){
                    return
                }

                pendingCount =  10

                // Observable.create runs this block only when concatArray subscribes to it. The
                // Gallop request therefore starts at subscription, not when this value is built.
                val gallopAdsGroup: Observable<List<GLNativeADModel>> =
                    Observable.create{
                        val helper = obtainGallopHelper()
                        val listener=object : GallopNativeAdHelper.AdsLoadCallback{
                            override fun onAdsLoaded(ads: List<GLNativeBean.Ad>?) {
                                if (ads==null){
                                    it.onComplete()
                                    return
                                }
                                homeAds.addAll(GLNativeADModel.transFromGallopNativeAds(ads))
                                pendingCount-=ads.size
                                // With pendingCount at 10, a batch of 4 leaves 6, so the stream
                                // completes and concatArray moves on to Facebook. A batch of 12
                                // leaves -2, so the pool is emitted and the stream stays open, and
                                // the later networks are not requested. A null list completes at
                                // once and hands over to the next network.
                                if (pendingCount<0){
                                    it.onNext(homeAds)
                                }else{
                                    it.onComplete()
                                }
                            }
                        }
                        helper.setListener(listener)
                        helper.loadNativeAds()
                    }

                val facebookAdsGroup=Observable.create<List<GLNativeADModel>>{
                    val helper = obtainFacebookHelper()
                    helper.setListener(object : FacebookNativeAdHelper.FacebookAdsLoadedListener{
                        override fun onAdsLoaded(ads: List<NativeAd>?) {
                            if (ads==null){
                                it.onComplete()
                                return
                            }
                            homeAds.addAll(GLNativeADModel.transFromFaceBookNativeAds(ads))
                            pendingCount-=ads.size
                            if (pendingCount<0){
                                it.onNext(homeAds)
                            }else{
                                it.onComplete()
                            }
                        }
                    })
                    // The home page uses the placement A unit for Facebook; the detail page uses
                    // placement B.
                    helper.requestAd(AdUnitIds.videoInstallPlacementA)
                }

                val admobAdsGroup = Observable.create<List<GLNativeADModel>>{
                    val helper = obtainAdmobHelper()
                    helper.setListener(object :AdmobNativeAdHelper.AdmobAdsLoadedListener{
                        override fun onAdsLoaded(ads: List<UnifiedNativeAd>?) {
                            if (ads==null){
                                it.onComplete()
                                return
                            }
                            homeAds.addAll(GLNativeADModel.transFromAdMobNativeAds(ads))
                            pendingCount-=ads.size
                            if (pendingCount<0){
                                it.onNext(homeAds)
                            }else{
                                it.onComplete()
                            }
                        }
                    })
                    helper.requestAd(AdUnitIds.bannerAdUnitId)
                }

                val mintegralAdsGroup=Observable.create<List<GLNativeADModel>>{
                    val helper = obtainMintegralHelper()
                    helper.setListener(object :MintegralNativeAdHelper.CampaignsLoadCallback{
                        // Mintegral is the last source in the home chain. It emits the pool
                        // whether or not campaigns arrived and does not call onComplete, and it
                        // does not touch pendingCount.
                        override fun onCampaignsLoaded(campaigns: List<Campaign>?) {
                            if (campaigns==null){
                                it.onNext(homeAds)
                                return
                            }
                            homeAds.addAll(GLNativeADModel.transFromMintegralNativeAds(campaigns))
                            it.onNext(homeAds)
                        }
                    })
                    helper.loadAds("200740")
                }

                // concatArray subscribes to each source in order, only after the previous one
                // completes, so Gallop, Facebook, Admob, Mintegral is also the fallback order.
                // subscribeOn uses the main thread, so the create blocks and the request calls
                // start there.
                Observable.concatArray(gallopAdsGroup,facebookAdsGroup,admobAdsGroup,mintegralAdsGroup)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :Observer<List<GLNativeADModel>>{
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // Emitted lists are ignored here; loaded ads reach callers only through the
                    // pools read by takeAds.
                    override fun onNext(value: List<GLNativeADModel>) {

                    }

                    override fun onError(e: Throwable) {
                    }

                })
            }
            //详情页列表广告
            102->{

                // Same 10-ad threshold as the home pool, checked against the detail pool.
                if (detailAds.size>=10){
                    return
                }

                // Overwrites whatever a home-page load left in this shared field.
                pendingCount = 10

                // The detail chain has no Gallop source and starts with Facebook.
                val facebookAdsGroup=Observable.create<List<GLNativeADModel>>{
                    val helper = obtainDetailFacebookHelper()
                    helper?.setListener(object : FacebookNativeAdHelper.FacebookAdsLoadedListener{
                        override fun onAdsLoaded(ads: List<NativeAd>?) {
                            if (ads==null){
                                it.onComplete()
                                return
                            }
                            detailAds.addAll(GLNativeADModel.transFromFaceBookNativeAds(ads))
                            pendingCount-=ads.size
                            if (pendingCount<0){
                                it.onNext(detailAds)
                            }else{
                                it.onComplete()
                            }
                        }
                    })
                    helper?.requestAd(AdUnitIds.videoInstallPlacementB)
                }

                val admobAdsGroup = Observable.create<List<GLNativeADModel>>{
                    val helper = obtainDetailAdmobHelper()
                    helper?.setListener(object :AdmobNativeAdHelper.AdmobAdsLoadedListener{
                        override fun onAdsLoaded(ads: List<UnifiedNativeAd>?) {
                            if (ads==null){
                                it.onComplete()
                                return
                            }
                            detailAds.addAll(GLNativeADModel.transFromAdMobNativeAds(ads))
                            pendingCount-=ads.size
                            if (pendingCount<0){
                                it.onNext(detailAds)
                            }else{
                                it.onComplete()
                            }
                        }
                    })
                    // The detail Admob request uses the interstitial unit id; the home page uses
                    // the banner unit id.
                    helper?.requestAd(AdUnitIds.interstitialAdUnitId)
                }

                val mintegralAdsGroup=Observable.create<List<GLNativeADModel>>{
                    val helper = obtainDetailMintegralHelper()
                    helper?.setListener(object :MintegralNativeAdHelper.CampaignsLoadCallback{
                        override fun onCampaignsLoaded(campaigns: List<Campaign>?) {
                            // As on the home page, a null result still emits the pool, and this
                            // last source never completes.
                            if (campaigns==null){
                                it.onNext(detailAds)
                                return
                            }
                            detailAds.addAll(GLNativeADModel.transFromMintegralNativeAds(campaigns))
                            it.onNext(detailAds)
                        }
                    })
                    helper?.loadAds("200739")
                }

                // Same sequential fallback as the home chain: Facebook, then Admob, then
                // Mintegral.
                Observable.concatArray(facebookAdsGroup,admobAdsGroup,mintegralAdsGroup)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :Observer<List<GLNativeADModel>>{
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(value: List<GLNativeADModel>) {
                        }

                        override fun onError(e: Throwable) {
                        }

                    })

            }
        }
    }

    /**
     * Returns the first adPosition ads of the pool for the page type and removes them from it. If
     * the pool holds fewer than adPosition ads, it returns an empty list. In both cases it then
     * calls loadAds to refill.
     */
    fun takeAds(adPageType:Int,adPosition:Int): List<GLNativeADModel> {
        var reList:MutableList<GLNativeADModel> = mutableListOf()

        val targetList=if (adPageType==101){
            homeAds
        }else{
            detailAds
        }

        // A pool of 12 with adPosition 5 returns 5 ads and leaves 7, which is under 10, so the
        // loadAds call below starts new requests. A pool of 3 with adPosition 5 returns nothing
        // and keeps all 3. An adPosition of 0 returns an empty list, and a negative one passes
        // this check and makes subList throw.
        if (targetList.size>=adPosition){
            for(i in 0 until adPosition){
                reList.add(targetList[i])
            }
            // The copies are taken first, then the same front range is cleared from the pool, so
            // each ad is handed out once.
            targetList.subList(0,adPosition).clear()
        }

        // Runs even when nothing was taken. Page types other than 101 or 102 read the detail pool
        // above but match no branch in loadAds, so nothing is requested for them.
        loadAds(adPageType)

        return reList
    }

}
