/*
 * Loads one native ad per request through a single NativeAd object and delivers it to one waiting
 * listener as a one-element list, or null on error. requestAd creates the NativeAd with this
 * helper as its listener and starts loading. onAdLoaded checks that the callback belongs to the
 * pending object, delivers it, then clears the listener and the object so another request can run.
 * The companion binders fill a large or a small layout, size the media view, and register the ad
 * for interaction. They first unregister the ad from any view it was bound to before.
 */
package com.miritix.headline.ad.nativead

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.application.App
import com.miritix.headline.util.DisplayUtil
import com.miritix.headline.util.LogUtil
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener

class FacebookNativeAdHelper : NativeAdListener {

    /**
     * Holds at most the one ad being delivered. It is emptied right after the listener returns, so
     * the listener must copy it to keep it.
     */
    private val adArray by lazy { ArrayList<NativeAd>() }

    /**
     * Non-null only while a load is pending, and cleared on delivery or error.
     */
    private var nativeAd: NativeAd? = null

    private var listener: FacebookAdsLoadedListener? = null

    /**
     * Keeps only the first listener until a result clears it.
     */
    fun setListener(listener: FacebookAdsLoadedListener) {
        if (this.listener == null) {
            this.listener = listener
        }
    }

    private fun createNativeAd(placementId: String) {
        nativeAd = NativeAd(App.instanceChecked, placementId)
        nativeAd?.setAdListener(this)
    }

    fun requestAd(requestAdId: String) {
        // Ignores a request while an ad object exists and a listener is waiting, so a second load
        // never replaces the pending one.
        if (nativeAd != null && listener != null) {
            LogUtil.logMessage("FacebookNativeADHelper --: ****** ad haved load ****** -- isworking")
            return
        }
        if (nativeAd == null) {
            createNativeAd(requestAdId)
        }
        nativeAd?.loadAd()
    }

    override fun onLoggingImpression(ad: Ad?) {

    }

    override fun onMediaDownloaded(ad: Ad?) {

    }

    override fun onAdLoaded(ad: Ad?) {
        // Only reacts when the loaded ad is the pending object. A callback from an ad already
        // cleared or replaced is ignored.
        if (nativeAd != null && nativeAd == ad) {
            ad?.let { adArray.add(it as NativeAd) }
            listener?.onAdsLoaded(adArray)
            adArray.clear()
            listener = null
            nativeAd = null
        }
    }

    override fun onError(ad: Ad?, error: AdError?) {
        // An error delivers null and resets both fields, so the next requestAd builds a new
        // NativeAd.
        listener?.onAdsLoaded(null)
        listener = null
        nativeAd = null
    }

    override fun onAdClicked(ad: Ad?) {

    }

    companion object {

        @JvmStatic
        @SuppressLint("ClickableViewAccessibility")
        fun bindFacebookAd(view: View, nativeAd: NativeAd?) {
            // Unregistering first detaches the ad from any previously bound view before it is
            // registered on this one.
            nativeAd ?: return
            nativeAd.unregisterView()

            val adBody = view.findViewById<TextView>(R.id.native_ad_body)
            val nativeAdMedia = view.findViewById<MediaView>(R.id.native_ad_media)
            val adIconMediaView = view.findViewById<AdIconView>(R.id.native_ad_icon)
            val adTitle = view.findViewById<TextView>(R.id.native_ad_title)
            val sponsoredLabel = view.findViewById<TextView>(R.id.native_ad_sponsored_label)
            val adCallToAction = view.findViewById<TextView>(R.id.native_ad_call_to_action)
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            val screenWidth = DisplayUtil.getScreenWidth()
            layoutParams.width = screenWidth
            // Full screen width at 16:9, for example 1080 wide and 607 high.
            layoutParams.height = screenWidth * 9 / 16
            nativeAdMedia.layoutParams = layoutParams
            adBody?.text = nativeAd.adBodyText
            // The title view shows the advertiser name, not a headline.
            adTitle?.text = nativeAd.advertiserName
            adCallToAction?.let {
                // INVISIBLE keeps the button's space when the ad has no call to action.
                it.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                it.text = nativeAd.adCallToAction
            }
            sponsoredLabel?.text = nativeAd.sponsoredTranslation
            val clickableViews = ArrayList<View>()
            // Only the call-to-action view is registered as clickable.
            clickableViews.add(adCallToAction)
            nativeAd.registerViewForInteraction(
                    view,
                    nativeAdMedia,
                    adIconMediaView as MediaView,
                    clickableViews)
        }

        @JvmStatic
        @SuppressLint("ClickableViewAccessibility")
        fun bindSmallFacebookAd(view: View, nativeAd: NativeAd?) {
            nativeAd ?: return
            nativeAd.unregisterView()

            val adBody = view.findViewById<TextView>(R.id.native_ad_body_small)
            val adIconMediaView = view.findViewById<AdIconView>(R.id.native_ad_icon_small)
            val adTitle = view.findViewById<TextView>(R.id.native_ad_title_small)
            val adCallToAction = view.findViewById<TextView>(R.id.native_ad_call_to_action_small)
            val nativeAdMedia = view.findViewById<MediaView>(R.id.native_ad_media_small)
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            // A third of the screen width minus 28, at 16:9. For example, 1080 gives 332 by 186.
            val mediaWidth = DisplayUtil.getScreenWidth() / 3 - 28
            layoutParams.width = mediaWidth
            layoutParams.height = mediaWidth * 9 / 16
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            nativeAdMedia.layoutParams = layoutParams
            adTitle?.text = nativeAd.advertiserName
            adBody?.text = nativeAd.adBodyText

            adCallToAction?.let {
                it.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                it.text = nativeAd.adCallToAction
            }
            val clickableViews = ArrayList<View>()
            clickableViews.add(adCallToAction)
            nativeAd.registerViewForInteraction(
                    view,
                    nativeAdMedia,
                    adIconMediaView as MediaView,
                    clickableViews)

            // Attached after registration. It never consumes the touch, so the registered click
            // handling still sees it.
            adCallToAction?.setOnTouchListener(PassThroughTouchListener)
        }
    }

    // Never consumes the touch, so the ad view still handles the click
    private object PassThroughTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {

                }
            }
            return false
        }
    }

    interface FacebookAdsLoadedListener {
        /**
         * Receives a list with the single loaded ad, or null when loading failed.
         */
        fun onAdsLoaded(list: List<NativeAd>?)
    }
}
