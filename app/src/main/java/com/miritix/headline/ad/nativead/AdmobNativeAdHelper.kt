/*
 * Requests a batch of up to five unified native ads through one AdLoader, hands them to a single
 * waiting listener, and binds a loaded ad into a large or a small layout. A caller sets the
 * listener, then calls requestAd. That call builds the loader on first use and asks for five ads.
 * Each ad callback appends to adArray, and when the loader stops loading the whole list is
 * delivered. After delivery or failure the listener and loader are reset, so the next request
 * starts a fresh batch. The companion binders attach layout views to the ad view's asset slots,
 * fill them, size the media view, and call setNativeAd last.
 */
package com.miritix.headline.ad.nativead

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.application.App
import com.miritix.headline.util.DisplayUtil
import com.miritix.headline.util.LogUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class AdmobNativeAdHelper : AdListener(),
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    /**
     * Collects the ads of the current batch between callbacks. The listener receives this same
     * list, and it is emptied right after onAdsLoaded returns, so a listener that keeps the ads
     * must copy them.
     */
    private val adArray by lazy { ArrayList<UnifiedNativeAd>() }

    /**
     * Holds a loader from the first request until its batch is delivered or fails. While it is
     * null, the next request builds a loader with the ad unit id passed at that time.
     */
    private var adLoader: AdLoader? = null

    private var listener: AdmobAdsLoadedListener? = null

    /**
     * Only the first listener is kept. Calls made while one is waiting are ignored until delivery
     * or failure clears it.
     */
    fun setListener(listener: AdmobAdsLoadedListener) {
        if (this.listener == null) {
            this.listener = listener
        }
    }

    private fun createAdLoader(adUnitId: String) {
        // Registers this object both as the native-ad callback and as the AdListener, so
        // onUnifiedNativeAdLoaded and onAdFailedToLoad below receive the results of this loader.
        adLoader = AdLoader.Builder(App.instanceChecked, adUnitId)
                .forUnifiedNativeAd(this)
                .withAdListener(this)
                .build()
    }

    fun requestAd(requestAdId: String) {
        loadAds(requestAdId)
    }

    private fun loadAds(requestAdId: String) {
        // A request made while the loader is still busy and a listener is waiting is dropped with
        // a log line, so a batch never overlaps itself.
        if (adLoader != null && adLoader!!.isLoading && listener != null) {
            LogUtil.logMessage("AdmobNativeADHelper --: ****** load ad ****** -- isworking")
            return
        }
        // An existing loader is reused, so a different ad unit id passed before the reset has no
        // effect.
        if (adLoader == null) {
            createAdLoader(requestAdId)
        }

        val adRequest = AdRequest.Builder().build()
        // Asks for five ads in one request. Fewer may arrive, and the delivery check below handles
        // any count.
        adLoader?.loadAds(adRequest, 5)
    }

    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd?) {
        // Runs once per ad in the batch.
        unifiedNativeAd?.let { adArray.add(it) }
        // The listener is notified only once the loader has finished all requested ads
        adLoader?.let {
            // isLoading turns false only after the last ad of the batch. For example, with three
            // ads returned, the first two calls only append, and the third delivers all three and
            // resets the state.
            if (!it.isLoading) {
                listener?.onAdsLoaded(adArray)
                adArray.clear()
                listener = null
                adLoader = null
            }
        }
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        // Failure delivers null instead of a list, then clears the listener and loader so a later
        // requestAd starts over.
        listener?.onAdsLoaded(null)
        listener = null
        adLoader = null
        LogUtil.logError("AdmobNativeADHelper : ****** load ad fail ****** , code : $errorCode")
        super.onAdFailedToLoad(errorCode)
    }

    override fun onAdClicked() {
        super.onAdClicked()
    }

    companion object {

        /**
         * Does nothing unless the ad is non-null and the view is a UnifiedNativeAdView. The layout
         * must contain the ad_ ids looked up here; any that are absent are simply skipped through
         * the null-safe calls.
         */
        @JvmStatic
        fun bindAdmobAd(view: View, nativeAd: UnifiedNativeAd?) {

            nativeAd ?: return

            val unifiedNativeAdView = view as? UnifiedNativeAdView
            unifiedNativeAdView?.let {
                it.headlineView = it.findViewById(R.id.ad_headline)
                val twoLineHeadline = it.findViewById<TextView>(R.id.ad_headline_two)
                it.iconView = it.findViewById(R.id.ad_app_icon)
                it.advertiserView = it.findViewById<TextView>(R.id.ad_advertiserView)
                val sponsoredTextView = it.findViewById<TextView>(R.id.ad_sponsored_label)
                it.callToActionView = it.findViewById(R.id.ad_call_to_action)
                val mediaView = it.findViewById<MediaView>(R.id.ad_media)
                // The media view spans the screen width at 16:9. For example, 1080 wide gives 1080
                // * 9 / 16 = 607 after integer division.
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val screenWidth = DisplayUtil.getScreenWidth()
                layoutParams.width = screenWidth
                layoutParams.height = screenWidth * 9 / 16
                mediaView?.layoutParams = layoutParams
                it.mediaView = mediaView

                val headlineTextView = it.headlineView as TextView?
                headlineTextView?.text = nativeAd.headline

                twoLineHeadline?.text = nativeAd.headline
                // A missing call to action is made INVISIBLE, which keeps its space. A missing
                // icon further down uses GONE, which collapses its space.
                if (nativeAd.callToAction == null) {
                    it.callToActionView?.visibility = View.INVISIBLE
                } else {
                    it.callToActionView?.visibility = View.VISIBLE
                    val callToActionTextView = it.callToActionView as TextView?
                    callToActionTextView?.text = nativeAd.callToAction
                }
                if (nativeAd.icon == null) {
                    it.iconView?.visibility = View.GONE
                } else {
                    val iconImageView = it.iconView as ImageView?
                    iconImageView?.setImageDrawable(nativeAd.icon.drawable)
                    it.iconView?.visibility = View.VISIBLE
                }
                if (nativeAd.advertiser == null) {
                    it.advertiserView?.visibility = View.INVISIBLE
                } else {
                    val advertiserTextView = it.advertiserView as TextView?
                    advertiserTextView?.text = nativeAd.advertiser
                    it.advertiserView?.visibility = View.VISIBLE
                }
                // The sponsored label gets fixed text instead of text from the ad.
                sponsoredTextView?.text = "广告"
                // Called after every asset view is assigned and filled, so the ad view registers
                // the final views.
                it.setNativeAd(nativeAd)

            }
        }

        /**
         * Same flow as bindAdmobAd for the small_ad_ layout. This variant also registers and fills
         * the price and store views, and has no sponsored label.
         */
        @JvmStatic
        fun bindSmallAdmobAd(view: View, nativeAd: UnifiedNativeAd?) {

            nativeAd ?: return

            val unifiedNativeAdView = view as? UnifiedNativeAdView

            unifiedNativeAdView?.let {
                val headLine = it.findViewById<TextView>(R.id.small_ad_headline)
                val twoLineHeadline = it.findViewById<TextView>(R.id.small_ad_headline_two)
                it.iconView = it.findViewById(R.id.small_ad_app_icon)
                it.advertiserView = it.findViewById(R.id.small_ad_advertiser)
                it.priceView = it.findViewById(R.id.small_ad_price)
                it.storeView = it.findViewById(R.id.small_ad_store)
                it.callToActionView = it.findViewById(R.id.small_ad_call_to_action)
                val mediaView = it.findViewById<MediaView>(R.id.small_ad_media)
                val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                // The media takes a third of the screen width minus 28, at 16:9. For example, 1080
                // gives 360 - 28 = 332 wide and 332 * 9 / 16 = 186 high.
                val mediaWidth = DisplayUtil.getScreenWidth() / 3 - 28
                layoutParams.width = mediaWidth
                layoutParams.height = mediaWidth * 9 / 16
                // Pins the media to the top-right corner of its RelativeLayout parent.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                mediaView?.layoutParams = layoutParams
                it.mediaView = mediaView
                headLine?.text = nativeAd.headline
                twoLineHeadline?.text = nativeAd.headline
                // The headline view is assigned after its text is set, but still before
                // setNativeAd.
                it.headlineView = headLine
                if (nativeAd.callToAction == null) {
                    it.callToActionView?.visibility = View.INVISIBLE
                } else {
                    it.callToActionView?.visibility = View.VISIBLE
                    val callToActionTextView = it.callToActionView as TextView?
                    callToActionTextView?.text = nativeAd.callToAction
                }
                if (nativeAd.icon == null) {
                    it.iconView?.visibility = View.GONE
                } else {
                    val iconImageView = it.iconView as ImageView?
                    iconImageView?.setImageDrawable(nativeAd.icon.drawable)
                    it.iconView?.visibility = View.VISIBLE
                }
                if (nativeAd.price == null) {
                    it.priceView?.visibility = View.INVISIBLE
                } else {
                    it.priceView?.visibility = View.VISIBLE
                    val priceTextView = it.priceView as TextView?
                    priceTextView?.text = nativeAd.price
                }
                if (nativeAd.store == null) {
                    it.storeView?.visibility = View.INVISIBLE
                } else {
                    it.storeView?.visibility = View.VISIBLE
                    val storeTextView = it.storeView as TextView?
                    storeTextView?.text = nativeAd.store
                }
                if (nativeAd.advertiser == null) {
                    it.advertiserView?.visibility = View.INVISIBLE
                } else {
                    val advertiserTextView = it.advertiserView as TextView?
                    advertiserTextView?.text = nativeAd.advertiser
                    it.advertiserView?.visibility = View.VISIBLE
                }
                it.setNativeAd(nativeAd)
            }
        }
    }

    /**
     * Receives the batch of ads, or null when loading failed.
     */
    interface AdmobAdsLoadedListener {
        fun onAdsLoaded(ads: List<UnifiedNativeAd>?)
    }
}
