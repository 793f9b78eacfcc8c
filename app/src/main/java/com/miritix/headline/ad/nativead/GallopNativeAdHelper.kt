/*
 * Fetches native ads from the app's backend over Retrofit and RxJava and fills an ad layout with
 * one of them. loadNativeAds makes this helper the listener of the singleton GallopAdLoader and
 * starts a request. The loader then calls one of three listener methods, and the helper turns each
 * into a single onAdsLoaded call with either a list or null. Because GallopAdLoader is an object,
 * its listener and loading flag are shared, so a response goes to whichever helper registered last
 * before it arrived. bindAdView is static and works on any inflated ad layout, wiring the action
 * button by the ad's actionType.
 */
package com.miritix.headline.ad.nativead

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.ad.base.GLNativeAdListener
import com.miritix.headline.ad.bean.GLNativeBean
import com.miritix.headline.ad.bean.GLNativeBean.Ad
import com.miritix.headline.base.AppContextHolder
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.user.activity.WebViewActivity
import com.miritix.headline.util.AppInstallChecker
import com.miritix.headline.util.DisplayUtil
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.UrlOpener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import kotlin.collections.ArrayList

class GallopNativeAdHelper : GLNativeAdListener {
    private val mDisposables: CompositeDisposable by lazy { CompositeDisposable() }
    var loader: GallopAdLoader? = null
    private var listener: AdsLoadCallback? = null
    /**
     * Reused buffer that is filled, handed to the callback and then cleared right after, so a
     * receiver that keeps the list without copying it ends up holding an empty list.
     */
    private val adArray: ArrayList<Ad> by lazy { ArrayList<Ad>() }

    fun setListener(listener: AdsLoadCallback) {
        this.listener = listener
    }

    /**
     * Asks the backend through the shared loader, with this helper as the loader's listener.
     */
    fun loadNativeAds() {
        GallopAdLoader.setAdListener(this)
        GallopAdLoader.loadAds()
    }

    override fun onAdListLoadSuccess(list: List<Ad>?) {
        list?.let { adArray.addAll(it) }
        listener?.onAdsLoaded(adArray)

        // Clearing after the callback keeps the ads of one response out of the next one.
        adArray.clear()
        LogUtil.logMessage("GallopNativeADHelper --> load ads success, ads size have ${list?.size}")
    }

    /**
     * Called when the body is missing or its code is not 1, and reported as null, the same way as
     * an error.
     */
    override fun onAdListIsEmpty() {
        listener?.onAdsLoaded(null)
        LogUtil.logMessage("GallopNativeADHelper --> load ads success, but ads is empty")
    }

    /**
     * A load error is reported as null too, so the receiver moves on to the next source.
     */
    override fun onAdListLoadError(msg: String?) {
        listener?.onAdsLoaded(null)
        LogUtil.logMessage("GallopNativeADHelper --> load ads error, msg is $msg")
    }

    /**
     * Gets a list only from a response with code 1; a null ads field there still arrives as an
     * empty list, while empty bodies, errors and a missing network all arrive as null.
     */
    interface AdsLoadCallback {
        fun onAdsLoaded(ads: List<Ad>?)
    }

    /**
     * Singleton that runs the request, with state shared by every helper, so setAdListener has to
     * come right before loadAds, as loadNativeAds does.
     */
    object GallopAdLoader {
        /**
         * Subscriptions are tracked only once something sets this; while it is null, the add and
         * dispose calls below do nothing.
         */
        @JvmField
        var disposables: CompositeDisposable? = null
        /**
         * Set true when the request is subscribed, and false on a 2xx response, a thrown error or
         * a missing network.
         */
        var loading = false
        var listener: GLNativeAdListener? = null
            private set

        fun setAdListener(listener: GLNativeAdListener) {
            this.listener = listener
        }

        /**
         * With no network it reports an error at once on the calling thread; otherwise the request
         * runs on the io scheduler and its results arrive on the main thread.
         */
        fun loadAds() {
            val context = AppContextHolder.context
            if (NetworkUtils.isNetworkAvailable(context)) {
                val disposable =
                    ApiRetrofit.INSTANCE.API.requestGLAD(RequestParam.requestGlNativeAdParam(context), RequestParamsUtil().getRequestParams(context))
                        .doOnSubscribe { loading = true }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            fun(response: Response<GLNativeBean>) {
                                // A non-2xx response is reported as a load error and leaves
                                // loading true.
                                if (!response.isSuccessful) {
                                    listener?.onAdListLoadError(response.message())
                                    return
                                }
                                LogUtil.logError("GallopNativeADHelper --> 请求成功")
                                loading = false
                                val bean: GLNativeBean? = response.body()
                                // A null body also makes this false, so it is reported as empty
                                // instead of failing on the field read.
                                if (bean?.code == 1) {
                                    LogUtil.logError("GallopNativeADHelper --> have ad list element")
                                    bean?.let { listener?.onAdListLoadSuccess(it.data.ads) }
                                } else {
                                    LogUtil.logError("GallopNativeADHelper --> didn't have ad list element")
                                    listener?.onAdListIsEmpty()
                                }
                            },
                            fun(it: Throwable?) {
                                LogUtil.logError("GallopNativeADHelper --> 请求出错")
                                loading = false
                                listener?.onAdListLoadError(it?.message)
                            })

                disposables?.add(disposable)
            } else {
                loading = false
                // An empty message marks the no-network case; disposing the composite also cancels
                // any request still held in it.
                listener?.onAdListLoadError("")
                disposables?.dispose()
            }
        }
    }

    companion object {
        @JvmStatic
        fun bindAdView(context: Context, view: View, ad: Ad?) {
            if (ad == null) {
                return
            }
            val title = view.findViewById<TextView>(R.id.tv_gl_title)
            val imgContent = view.findViewById<ImageView>(R.id.img_content)
            val imgIcon = view.findViewById<ImageView>(R.id.img_gl_icon)
            val body = view.findViewById<TextView>(R.id.tv_gl_body)
            val spon = view.findViewById<TextView>(R.id.tv_gl_sponsored_label)
            val action = view.findViewById<TextView>(R.id.tv_gl_action)
            var params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.width = DisplayUtil.getScreenWidth()
            // A 16:9 image at full screen width; for example, a 1080 px screen gives 1080 * 9 / 16
            // = 607 px after integer division.
            params.height = params.width * 9 / 16
            imgContent?.layoutParams = params
            val image = ad.image
            // The big placeholder shows until the content image loads, while the icon below is
            // loaded without one.
            GlideUtil.loadImageWithPlaceholder(context, image, R.drawable.ic_placeholder_big, imgContent)

            title.text = ad.title

            val icon = ad.icon
            GlideUtil.loadImage(context, icon, imgIcon)

            body.text = ad.body
            spon.text = context.resources.getString(R.string.ad_spon_label)

            action.text = ad.actionTitle
            val type = ad.actionType
            // Only actionType 1 and 2 set a click listener; any other value leaves the button's
            // previous listener, if any, in place.
            if (type == 1) {
                action.setOnClickListener {
                    // Opens shortUrl when AppInstallChecker reports its app as installed, and
                    // falls back to webUrl otherwise.
                    if (AppInstallChecker.isTaobaoInstalled()) {
                        UrlOpener.openUrl(context, ad.shortUrl)
                    } else {
                        UrlOpener.openUrl(context, ad.webUrl)
                    }
                }
            } else if (type == 2) {
                action.setOnClickListener {
                    // Opens webUrl inside WebViewActivity with an empty string as the second
                    // argument, using the same context that bound the view.
                    context.startActivity(WebViewActivity.createIntent(context, "", ad.webUrl, true))
                    LogUtil.logError("GallopNativeADHelper --> ${ad.webUrl}")
                }
            }
        }
    }
}
