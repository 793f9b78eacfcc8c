/*
 * Shows the lucky-wheel result in one of two modes. Mode 1 formats rewardAmount into the title,
 * takes at most one cached native ad and reveals and binds the matching Facebook, AdMob or
 * Mintegral view; its button confirms through rewardListener. Mode 2 shows ad prompt text, and its
 * button confirms through adListener. initViews records adFrom, which loadData reads to size that
 * ad's media container. Any other mode sets no text and no click handler.
 */
package com.miritix.headline.mission.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.ad.nativead.AdmobNativeAdHelper
import com.miritix.headline.ad.nativead.FacebookNativeAdHelper
import com.miritix.headline.ad.adhelper.nativeAd.singletonHelper.SingletonGLNativeADHelper as NativeADLoader
import com.miritix.headline.base.dialog.BaseDialog
import com.miritix.headline.util.DisplayUtil
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.mintegral.msdk.out.Campaign

class RewardDialog(context: Context, private val rewardAmount: String, private val mode:Int) : BaseDialog(context, R.style.dialog_cancel_focus) {

    var rewardListener: RewardListener? = null
    var adListener :AdRewardListener ?= null
    /**
     * This shadows the constructor parameter and is nulled in dismiss, so resource lookups made
     * through it afterwards yield null.
     */
    private var context: Context? = context
    /**
     * Stays empty when no ad was taken, and loadData then resizes no ad container.
     */
    private var adFrom :String = ""

    override fun initViews() {
        when(mode){
            1->{
                val resultString = context?.resources?.getString(R.string.mission_wheel_get_reward_title)
                resultString?.let {
                    findViewById<TextView>(R.id.reward_result).text = String.format(it,rewardAmount)
                }
                // Only the first returned model is used; an empty result leaves every ad view
                // untouched.
                NativeADLoader.getInstance().takeAds(102, 1).also {
                    if (it.isNotEmpty()){
                        it[0].let { model ->
                            adFrom = model.adFrom
                            // An unrecognised source shows no ad view, and loadData's matching
                            // when resolves to null.
                            when(adFrom){
                                "GLADFromFaceBook" ->{
                                    findViewById<View>(R.id.ad_facebook_native).visibility = View.VISIBLE
                                    // If the helper getter returns null, the container is still
                                    // made visible but no ad is bound into it.
                                    NativeADLoader.getFacebookHelper()?.let {
                                        FacebookNativeAdHelper.bindFacebookAd(findViewById(R.id.ad_facebook_native),model.ad as NativeAd)
                                    }
                                }
                                "GLADFromAdMob" ->{
                                    findViewById<View>(R.id.ad_admob_native).visibility = View.VISIBLE
                                    NativeADLoader.getAdmobHelper()?.let {
                                        AdmobNativeAdHelper.bindAdmobAd(findViewById(R.id.ad_admob_native),model.ad as UnifiedNativeAd)
                                    }
                                }
                                "GLADFromMintegral" ->{
                                    findViewById<View>(R.id.ad_mtg_native).visibility = View.VISIBLE
                                    NativeADLoader.getMtgHelper()?.let {
                                        it.bindNativeAdView(findViewById(R.id.ad_mtg_native),model.ad as Campaign)
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                }
                // Only mode 1 wires this listener, so its button reports through rewardListener
                // and never through adListener.
                findViewById<TextView>(R.id.tv_take_sure_reward).setOnClickListener(RewardClickListener(this))
            }
            2->{
                findViewById<TextView>(R.id.reward_result).text = context?.resources?.getString(R.string.mission_wheel_get_ad_title)
                findViewById<TextView>(R.id.tv_take_sure_reward).text = context?.resources?.getString(R.string.mission_wheel_ad_teke_sure)
                // Mode 2 reuses the same button with new text and reports through adListener
                // instead.
                findViewById<TextView>(R.id.tv_take_sure_reward).setOnClickListener(AdClickListener(this))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_lucky_wheel_reward
    }

    override fun loadData() {
        val rewardContent = findViewById<LinearLayout>(R.id.ll_reward_content)
        val params = rewardContent.layoutParams
        // For example, if dp2px(50f) returns 150 on a 1080-pixel-wide screen, the content width
        // becomes 930.
        params.width = DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(50f)
        findViewById<LinearLayout>(R.id.ll_reward_content).layoutParams = params
        when(mode){
            1->{
                (when(adFrom){
                    "GLADFromFaceBook"-> findViewById<View>(R.id.ad_facebook_native).findViewById<ViewGroup>(R.id.native_ad_media)
                    "GLADFromAdMob"-> findViewById<View>(R.id.ad_admob_native).findViewById<ViewGroup>(R.id.ad_media)
                    "GLADFromMintegral"-> findViewById<View>(R.id.ad_mtg_native).findViewById<ViewGroup>(R.id.mtg_native_media)
                    else-> null })?.let {
                    // The media view's layoutParams may be null, which is why the writes use safe
                    // calls before the params are set back.
                    val containerParam = it.layoutParams
                    // The media area fills the width at a fixed 150dp height, whichever network
                    // supplied the ad.
                    containerParam?.width = ViewGroup.LayoutParams.MATCH_PARENT
                    containerParam?.height = DisplayUtil.dp2px(150f)
                    it.layoutParams = containerParam
                }
            }
            2->{
                val newParams = findViewById<TextView>(R.id.reward_result).layoutParams
                // With no ad in mode 2, the title is given a fixed 200dp height instead.
                newParams.height = DisplayUtil.dp2px(200f)
                findViewById<TextView>(R.id.reward_result).layoutParams = newParams
            }
        }

    }

    /**
     * dismiss drops the context and rewardListener but keeps adListener.
     */
    override fun dismiss() {
        if (context != null) {
            context = null
        }
        if (rewardListener != null) {
            rewardListener = null
        }
        super.dismiss()
    }

    interface RewardListener {
        fun onRewardConfirmed()
    }

    interface AdRewardListener {
        fun onAdRewardConfirmed()
    }


    /**
     * Holds the dialog explicitly, and calls the listener before dismiss because dismiss clears
     * rewardListener.
     */
    private class RewardClickListener internal constructor(private val dialog: RewardDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            if (dialog.rewardListener != null) {
                dialog.rewardListener?.onRewardConfirmed()
            }
            dialog.dismiss()
        }
    }

    /**
     * Same order as RewardClickListener: the listener is called first and the dialog is dismissed
     * afterwards.
     */
    private class AdClickListener internal constructor(private val dialog: RewardDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            if (dialog.adListener!= null) {
                dialog.adListener?.onAdRewardConfirmed()
            }
            dialog.dismiss()
        }
    }
}
