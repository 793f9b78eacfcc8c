/*
 * Static readers of device, SIM, Wi-Fi, locale and package details. Where they guard, they return
 * a fixed fallback instead of throwing: "Error", "No permission", "unknown", "000" or "ZZ". Most
 * take a Context and query a system service on every call. Nothing is cached except the
 * advertising id: cacheGoogleAdId hands the fetch to AppInitializer.execute and stores the result
 * in SharedPrefsCache under "googleid_key", where AdsParamUtil reads it later.
 */
package com.miritix.headline.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.miritix.headline.startup.AppInitializer;

import java.io.File;
import java.util.Locale;

public final class DeviceInfoUtil {

    /**
     * Joins language and country with a dash, for example "en-US"; a locale with no country gives
     * "en-".
     */
    public static String getLanguageCountry() {
        Locale locale = Locale.getDefault();
        Log.e("get language---> ", locale.getLanguage() + "-" + locale.getCountry());
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * Tries the SIM's ISO country first, then the default locale's country, then "ZZ",
     * upper-casing the value. For example, with no SIM and locale fr_FR the result is "FR".
     */
    public static String getCountryCode(Context context) {

        String country = null;

        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                // Catching Throwable also covers a null getSimCountryIso result; country then
                // stays null and the locale fallback applies.
                country = telManager.getSimCountryIso().toUpperCase();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry().toUpperCase();
        }

        if (TextUtils.isEmpty(country)) {
            country = "ZZ";
        }
        return country;

    }

    /**
     * Returns the SIM's MCC+MNC string. The result is "000" only when context is null, the service
     * is missing or the call throws; an empty operator string is returned as is.
     */
    public static String getSimOperator(Context context) {
        String imsi = "000";
        if (context != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    imsi = telephonyManager.getSimOperator();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return imsi;
    }

    /**
     * Returns "No permission" without READ_PHONE_STATE, the device id when the permission is
     * granted, and "Error" only when the telephony service is null.
     */
    public static String getImei(Context context) {
        String imei = "Error";
        TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            imei = "No permission";
        } else if (mTm != null) {
            imei = mTm.getDeviceId();
        }
        return imei;
    }


    /**
     * Looks up this app's own PackageInfo; the result is "Error" only if the lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "Error";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Same lookup as getAppVersionName; the int versionCode becomes its decimal string, for
     * example 12 gives "12".
     */
    public static String getAppVersionCode(Context context) {
        String versionCode = "Error";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * Returns the package name reported by PackageManager for this app, or "unknown" if the lookup
     * fails. SharedPrefsCache uses this value as its preferences file name.
     */
    public static String getPackageName(Context context) {
        String packageName = "unknown";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Uses the application context to get WifiManager. The result is "Error" only when the manager
     * or its connection info is null.
     */
    public static String getMacAddress(Context context) {
        String macAddress = "Error";
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if (null != mWifiManager) {
            wifiInfo = mWifiManager.getConnectionInfo();
        }
        if (null != wifiInfo) {
            macAddress = wifiInfo.getMacAddress();
        }
        return macAddress;
    }

    /**
     * Returns 1 if an su binary exists at either of the two system paths, otherwise 0. Any
     * exception raised by the file checks also yields 0.
     */
    public static int getRootStatus() {
        try {
            if ((new File("/system/bin/su").exists()) || (new File("/system/xbin/su").exists())) {
                return 1;
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * No null check is made; callers get exactly what getSystemService returns.
     */
    static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Hands the advertising-id lookup to AppInitializer.execute and stores the result, or "Error"
     * on any exception, under "googleid_key". Until the task finishes, SharedPrefsCache.get
     * returns null for that key.
     */
    public static void cacheGoogleAdId(final Context context) {
        AppInitializer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = AdvertisingIdFetcher.fetch(context).advertisingId;
                    // put ignores a null id, so any earlier stored value is kept.
                    SharedPrefsCache.put("googleid_key", id);
                } catch (Exception error) {
                    LogUtil.logMessage("AdsParamUtil google ad id error ---> " + error.toString());
                    error.printStackTrace();
                    SharedPrefsCache.put("googleid_key", "Error");
                }
            }
        });
    }
}
