/*
 * Loads native campaigns through the Mintegral SDK and binds one into either a full-width layout
 * or a small side-image layout. A load cycle is setListener, then loadAds, which creates an
 * MtgNativeHandler for the given unit with this helper as its SDK listener. onAdLoaded or
 * onAdLoadError then forwards the result once to the callback and clears both the callback and the
 * handler. Since setListener ignores a new callback while one is set, and each cycle ends with it
 * null, setListener must be called again before every loadAds. The bind methods fill the views and
 * register the call-to-action view through the current handler or a new one.
 */
package com.miritix.headline.ad.nativead

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.application.App
import com.miritix.headline.util.DisplayUtil
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.util.LogUtil
import com.mintegral.msdk.nativex.view.MTGMediaView
import com.mintegral.msdk.out.Campaign
import com.mintegral.msdk.out.Frame
import com.mintegral.msdk.out.MtgNativeHandler
import com.mintegral.msdk.out.NativeListener
import kotlin.collections.ArrayList

class MintegralNativeAdHelper : NativeListener.NativeAdListener {
    private var listener: CampaignsLoadCallback? = null
    /**
     * Non-null from createHandler until a load callback arrives; together with the listener it
     * marks a load in progress.
     */
    private var mtgHandler: MtgNativeHandler? = null

    /**
     * Filled, passed to the callback and cleared right after, so a receiver must copy the list if
     * it keeps it.
     */
    private val campaigns: ArrayList<Campaign> by lazy { ArrayList<Campaign>() }

    fun setListener(listener: CampaignsLoadCallback) {
        // The first callback set wins until the current load finishes and clears it.
        if (null == this.listener) {
            this.listener = listener
        }
    }

    private fun createHandler(requestAdId: String) {
        val properties = MtgNativeHandler.getNativeProperties(requestAdId)
        // Sets the SDK's ad_num property to 5 for every load.
        properties["ad_num"] = 5
        val context = App.instanceChecked
        mtgHandler = MtgNativeHandler(properties, context)
        mtgHandler?.setAdListener(this)
    }

    fun loadAds(requestAdId: String) {
        // A handler plus a listener means a load is still running, so a second call returns
        // without loading.
        if (mtgHandler != null && listener != null) {
            LogUtil.logMessage("MintegralNativeADHelper --: ****** ad haved load ****** -- isworking")
            return
        }
        // requestAdId is used only when a handler is built; with a handler already present, the
        // call loads again on that handler's existing unit.
        if (null == mtgHandler) {
            createHandler(requestAdId)
        }

        mtgHandler?.load()
    }

    /**
     * adType is not used, and a null list still calls back with an empty list.
     */
    override fun onAdLoaded(list: List<Campaign>?, adType: Int) {
        list?.let { campaigns.addAll(it) }
        listener?.onCampaignsLoaded(campaigns)

        campaigns.clear()
        // Ending the cycle here lets the next loadAds pass the guard and build a fresh handler.
        listener = null
        mtgHandler = null
    }

    override fun onAdLoadError(message: String?) {
        LogUtil.logMessage("MintegralNativeADHelper --: ****** load ad fail ****** -- $message")
        // Failures reach the callback as null, while a successful load always passes a list.
        listener?.onCampaignsLoaded(null)
        listener = null
        mtgHandler = null
    }

    /**
     * Clicks are only logged here.
     */
    override fun onAdClick(campaign: Campaign?) {
        LogUtil.logMessage("MintegralNativeADHelper -- : *** click ****")
    }

    override fun onAdFramesLoaded(list: List<Frame>?) {
    }

    override fun onLoggingImpression(i: Int) {
    }

    /**
     * Sizes the media view at full screen width and 16:9, the same way as the Gallop layout.
     */
    fun bindNativeAdView(adView: View, nativeAd: Campaign) {
        val icon = adView.findViewById<ImageView>(R.id.mtg_icon)
        val mediaView = adView.findViewById<MTGMediaView>(R.id.mtg_native_media)
        val name = adView.findViewById<TextView>(R.id.mtg_name_tv)
        val call = adView.findViewById<TextView>(R.id.mtg_native_ad_call_to_action)
        val desc = adView.findViewById<TextView>(R.id.mtg_ad_des)
        val spon = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)

        var params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.width = DisplayUtil.getScreenWidth()
        params.height = params.width * 9 / 16
        mediaView.layoutParams = params
        // With an empty icon URL the ImageView is not touched and keeps its current drawable.
        if (!TextUtils.isEmpty(nativeAd.iconUrl)) {
            GlideUtil.loadImage(App.instanceChecked, nativeAd.iconUrl, icon)
        }

        mediaView.setNativeAd(nativeAd)
        name.text = nativeAd.appName
        desc.text = nativeAd.appDesc
        call.text = nativeAd.adCall
        spon.text = "广告"

        // After a load the handler is null, so a new one is created just for click registration on
        // the large-layout unit; it is not kept, so the next loadAds still builds a loading handler.
        var clickHandler = mtgHandler
        if (null == clickHandler) {
            var propertitesToset = MtgNativeHandler.getNativeProperties(PLACEMENT_014)
            clickHandler = MtgNativeHandler(propertitesToset, App.instanceChecked)
        }
        // Only the call-to-action view is passed to registerView; the other views are not
        // registered.
        clickHandler?.registerView(call, nativeAd)
    }

    fun bindSmallAdView(adView: View, nativeAd: Campaign) {
        val mediaView = adView.findViewById<MTGMediaView>(R.id.mSmallMtgImage)
        val desc = adView.findViewById<TextView>(R.id.mSmallMtgDescTv)
        val icon = adView.findViewById<ImageView>(R.id.mSmallMtgIcon)
        val name = adView.findViewById<TextView>(R.id.mSmallMtgNameTv)
        val button = adView.findViewById<TextView>(R.id.mSmallMtgGetTv)

        // Pixel margin subtracted from a third of the screen width; for example, 1080 px gives
        // 1080 / 3 - 28 = 332 px wide and 332 * 9 / 16 = 186 px high.
        val ADPADDING = 28
        var params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.width = DisplayUtil.getScreenWidth() / 3 - ADPADDING
        params.height = params.width * 9 / 16
        // Pins the image to the top right of its RelativeLayout parent.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        mediaView.layoutParams = params
        if (!TextUtils.isEmpty(nativeAd.iconUrl)) {
            GlideUtil.loadImage(App.instanceChecked, nativeAd.iconUrl, icon)
        }

        mediaView.setNativeAd(nativeAd)
        name.text = nativeAd.appName
        desc.text = nativeAd.appDesc
        // An empty call text hides the button, and the text is still set after that.
        if (TextUtils.isEmpty(nativeAd.adCall)) {
            button.visibility = View.GONE
        }
        button.text = nativeAd.adCall

        // Click registration for the small layout builds a handler on the small-layout unit when
        // none exists, without keeping it as the loading handler.
        var clickHandler = mtgHandler
        if (null == clickHandler) {
            var propertitesToset = MtgNativeHandler.getNativeProperties(PLACEMENT_013)
            clickHandler = MtgNativeHandler(propertitesToset, App.instanceChecked)
        }
        clickHandler?.registerView(button, nativeAd)
    }

    /**
     * Gets a list on a successful load, which may be empty, and null when loading failed.
     */
    interface CampaignsLoadCallback {
        fun onCampaignsLoaded(campaigns: List<Campaign>?)
    }

    companion object {
        // Mintegral unit ids for the large and the small native layout
        private const val PLACEMENT_014 = "YOUR_MTG_NATIVE_UNIT_ID"
        private const val PLACEMENT_013 = "YOUR_MTG_SMALL_NATIVE_UNIT_ID"
    }
}
