/*
 * Dialog that plays a Lottie guide animation chosen by the device's country. One button only
 * closes it. The other stores 0 under the guide-times preference key and then closes it.
 * hideNotAgain, when true, makes loadData hide that second button.
 */
package com.miritix.headline.news.guide

import android.content.Context
import android.os.Build
import android.view.View

import com.miritix.headline.R
import com.miritix.headline.base.dialog.BaseDialog
import com.miritix.headline.util.SpUtils
import kotlinx.android.synthetic.main.layout_news_hong_bao_guide.*

class NewsHongBaoGuideDialog(context: Context) : BaseDialog(context, R.style.dialog_news_guide) {

    private var context: Context? = null
    var hideNotAgain = false

    override fun initViews() {
        context = getContext()
        // From Android N the first entry of the locales list is used. Older versions read the
        // single locale field.
        val country = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            context?.resources?.configuration?.locales?.get(0)?.country
        else
            context?.resources?.configuration?.locale?.country
        // The guide animation follows the device region: simplified, traditional or English
        when (country) {
            "CN" -> {
                lottie_guide_anim.setImageAssetsFolder("simpleGuide/images")
                lottie_guide_anim.setAnimation("simpleGuide/data.json")
            }
            "HK", "TW" -> {
                lottie_guide_anim.setImageAssetsFolder("traditionalGuide/images")
                lottie_guide_anim.setAnimation("traditionalGuide/data.json")
            }
            else -> {
                lottie_guide_anim.setImageAssetsFolder("englishGuide/images")
                lottie_guide_anim.setAnimation("englishGuide/data.json")
            }
        }
        lottie_guide_anim.playAnimation()
        tv_toast_haved_know.setOnClickListener { dismiss() }
        tv_toast_not_again.setOnClickListener {
            // Unlike the other button, this one writes to preferences before dismissing.
            SpUtils.instance.putInt("SP_NEWS_HONG_BAO_GUIDE_TIMES", 0)
            dismiss()
        }
    }

    override fun loadData() {
        // This only ever hides the button. When the flag is false, the button keeps whatever
        // visibility the layout gives it.
        if (hideNotAgain) {
            tv_toast_not_again.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_news_hong_bao_guide
    }
}
