/*
 * Prepares the process at startup and tracks which activities are started. attachBaseContext
 * publishes the instance and installs MultiDex. onCreate then loads keys and storage, sets up
 * analytics and the app's initializers, registers itself for activity callbacks, starts the
 * Google, Facebook and Mintegral ad SDKs and begins ad preloads. The callbacks keep each activity
 * in activityStack, once, from its creation until it stops.
 */
package com.miritix.headline.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.multidex.MultiDex
import android.webkit.WebView
import com.miritix.headline.ad.adhelper.nativeAd.singletonHelper.SingletonGLNativeADHelper as NativeADLoader
import com.miritix.headline.base.AppContextHolder
import com.miritix.headline.config.keys.JniKeys
import com.miritix.headline.startup.AppInitializer
import com.miritix.headline.util.DeviceInfoUtil
import com.miritix.headline.util.LogUtil
import com.common.core.CoreInitializer
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.mintegral.msdk.out.MIntegralSDKFactory
import com.umeng.commonsdk.UMConfigure
import org.litepal.LitePal

class App : Application(), Application.ActivityLifecycleCallbacks {

    override fun onCreate() {
        super.onCreate()
        // Keys must be loaded first because the analytics setup two lines below reads one of them.
        JniKeys.initKeys()
        LitePal.initialize(this)
        UMConfigure.init(this, JniKeys.getUMKey(), "ACEHl", UMConfigure.DEVICE_TYPE_PHONE, null)
        AppContextHolder.setContext(this.applicationContext)

        CoreInitializer.init()

        registerActivityLifecycleCallbacks(this)

        AppInitializer.init()

        DeviceInfoUtil.cacheGoogleAdId(applicationContext)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and up this must run before any WebView is created in the process, so it
            // sits ahead of the ad SDK setup; the suffix may not contain a path separator.
            WebView.setDataDirectorySuffix("dir_name_no_separator")
        }

        MobileAds.initialize(this)

        // Integration problems are then reported through the ad error callbacks rather than
        // thrown.
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE)

        AudienceNetworkAds.initialize(this)

        val mIntegralSDK = MIntegralSDKFactory.getMIntegralSDK()
        val mSdkInitInfo = mIntegralSDK.getMTGConfigurationMap("YOUR_MINTEGRAL_APP_ID", "YOUR_MINTEGRAL_APP_KEY")
        mIntegralSDK.init(mSdkInitInfo, this)

        // Preload Mintegral native ads
        val preloadSdk = MIntegralSDKFactory.getMIntegralSDK()
        val preloadParams = HashMap<String, Any>()
        preloadParams["layout_type"] = 0
        preloadParams["unit_id"] = "YOUR_MINTEGRAL_UNIT_ID"
        preloadParams["ad_num"] = 5
        preloadSdk.preload(preloadParams)

        // Both native loads start only after every ad SDK above has been initialized.
        NativeADLoader.getInstance().loadAds(101)
        NativeADLoader.getInstance().loadAds(102)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Assigned here because attachBaseContext runs before onCreate, so instance is readable
        // from onCreate onward.
        instance = this

        // MultiDex must be installed this early, before any code from secondary dex files is
        // loaded.
        MultiDex.install(this)
    }

    override fun onActivityPaused(activity: Activity?) {
        LogUtil.logError("App onActivityPaused $activity, stack size ${activityStack.size}, isFinishing ${activity?.isFinishing}")
        activity?.let {
            // A pause alone keeps the activity listed; only a finishing activity is dropped here,
            // ahead of its stop and destroy.
            if (it.isFinishing && activityStack.contains(activity)) {
                activityStack.remove(activity)
            }
        }
    }

    override fun onActivityResumed(activity: Activity?) {
      activity?.let {
            // Created, started and resumed all add, so the contains check keeps one entry per
            // activity.
            if (!activityStack.contains(activity)) {
                activityStack.add(activity)
            }
        }
        LogUtil.logError("App add activity $activity, stack size ${activityStack.size}")
    }

    override fun onActivityStarted(activity: Activity?) {
        activity?.let {
            if (!activityStack.contains(activity)) {
                activityStack.add(activity)
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity?) {
        activity?.let {
            // The activity is usually already gone after its stop, so this check makes the removal
            // a no-op then.
            if (activityStack.contains(activity)) {
                activityStack.remove(activity)
            }
        }
        LogUtil.logError("App remove activity $activity, stack size ${activityStack.size}")
    }

    override fun onActivityStopped(activity: Activity?) {
        activity?.let {
            // Stopped activities leave the list and return through onActivityStarted. When A opens
            // B, starting from [A], A pauses and stays, B is added to give [A, B], then A stops,
            // leaving [B].
            if (activityStack.contains(activity)) {
                activityStack.remove(activity)
            }
        }
        LogUtil.logError("App stop remove activity $activity, stack size ${activityStack.size}")
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        activity?.let {
            if (!activityStack.contains(activity)) {
                activityStack.add(activity)
            }
        }
        LogUtil.logError("App add activity $activity, stack size ${activityStack.size}")
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    companion object {
        // Java reads the field App.instance; the getter's JVM name keeps clear of getInstance().
        @get:JvmName("instance")
        lateinit var instance: App

        /** The application as a non-null Context, for the ad SDKs. */
        val instanceChecked: App
            get() = getInstance()!!

        /**
         * Reading the lateinit field before attachBaseContext has run throws instead of returning
         * null.
         */
        fun getInstance(): App? {
            return instance
        }
    }

    val activityStack = ArrayList<Activity>()
}
