/*
 * Gathers device, SIM, network, screen and app details into an AndroidAdsParam, flattens them into
 * one "#"-separated string of key==value pairs, and returns that string AES-encrypted as lowercase
 * hex. buildAdsParam is the only public entry point: it fills the bean mostly from DeviceInfoUtil
 * and Build, reads a cached advertising id from SharedPrefsCache, then passes the bean to
 * encryptParams. The advertising id is present only if DeviceInfoUtil.cacheGoogleAdId has already
 * stored it under "googleid_key". A null result means encryption failed.
 */
package com.miritix.headline.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

public final class AdsParamUtil {

    /**
     * Builds the plain text by string concatenation, so a null getter result appears as the
     * literal text "null", for example "gaid==null#v0==42#androidId==...". v0 is a random value
     * from 0 to 98 taken from RandomUtil, and v is the current epoch milliseconds, so two calls
     * with the same device data still produce different ciphertexts.
     */
    private static String encryptParams(AndroidAdsParam param) {

        String json = "gaid==" + param.getGaid() + "#v0==" + RandomUtil.nextRandomInt() + "#androidId==" + param.getAndroidId() +
                "#v==" + System.currentTimeMillis() + "#imei==" + param.getImei() + "#source==" + param.getSource() + "#sourceSub==" + param.getSourceSub() +
                "#token==" + param.getToken() + "#bluetoothAdress==" + param.getBluetoothAdress() + "#board==" + param.getBoard() + "#bootloader==" + param.getBootloader() +
                "#brand==" + param.getBrand() + "#country==" + param.getCountry() + "#fingerprint==" + param.getFingerprint() + "#getcid==" + param.getGetcid() +
                "#getlac==" + param.getGetlac() + "#imsi==" + param.getImsi() + "#lang==" + param.getLang() + "#manufacturer==" + param.getManufacturer() +
                "#minSdk==" + param.getMinSdk() + "#model==" + param.getModel() + "#networkCountryIso==" + param.getNetworkCountryIso() +
                "#networkOperator==" +param.getNetworkOperator() + "#osBid==" + param.getOsBid() + "#osRelease==" + param.getOsRelease() +
                "#phoneType==" + param.getPhoneType() + "#product==" + param.getProduct()+ "#romDisplay==" + param.getRomDisplay() +
                "#screenDensity==" + param.getScreenDensity() + "#screenSize==" + param.getScreenSize() + "#serialno==" + param.getSerialno() +
                "#gas==" + param.getGas() + "#simCountryIos==" + param.getSimCountryIos() + "#simOperator==" + param.getSimOperator() +
                "#simOperatorName==" + param.getSimOperatorName() + "#simSerialNumber==" + param.getSimSerialNumber() + "#isRoot==" + param.getIsRoot() +
                "#isEmulator==" + param.getIsEmulator() + "#macAddress==" + param.getMacAddress();

        try {
            // HexAesCipher.getInstance returns null if its constructor threw; the
            // NullPointerException that follows is caught here as well, and the method returns
            // null.
            json = HexAesCipher.getInstance().encryptToHex(json);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers receive null instead of an exception for any failure during encryption.
            return null;
        }

        return json;
    }

    /**
     * Needs a Context that can reach resources and system services. Values gated by a permission,
     * such as the IMEI and the SIM serial, become the text "No permission" instead of throwing.
     */
    public static String buildAdsParam(Context context) {
        AndroidAdsParam param = new AndroidAdsParam();

        param.setImei(DeviceInfoUtil.getImei(context));
        param.setAndroidId(Settings.Secure.getString(context.getContentResolver(), "android_id"));
        // The imsi field receives the SIM operator code (MCC+MNC), because getSimOperator is the
        // method called.
        param.setImsi(DeviceInfoUtil.getSimOperator(context));
        param.setCountry(DeviceInfoUtil.getCountryCode(context));
        param.setFingerprint(Build.FINGERPRINT);
        param.setBoard(Build.BOARD);
        param.setManufacturer(Build.MANUFACTURER);
        param.setBrand(Build.BRAND);
        param.setModel(Build.MODEL);
        param.setOsBid(Build.ID);
        param.setOsRelease(Build.VERSION.RELEASE);
        param.setProduct(Build.PRODUCT);
        param.setMinSdk(String.valueOf(Build.VERSION.SDK_INT));
        // A screen-layout size class of LARGE or above (large or xlarge) is labelled "tablet";
        // small and normal are labelled "phone".
        param.setPhoneType(((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? "tablet" : "phone");
        param.setNetworkOperator(DeviceInfoUtil.getTelephonyManager(context).getSimOperatorName());
        param.setNetworkCountryIso(DeviceInfoUtil.getCountryCode(context));
        param.setSource(DeviceInfoUtil.getPackageName(context));
        param.setSourceSub(DeviceInfoUtil.getAppVersionCode(context));
        param.setLang(DeviceInfoUtil.getLanguageCountry());
        // The bluetooth address field and the macAddress field below both take the Wi-Fi MAC
        // returned by getMacAddress.
        param.setBluetoothAdress(DeviceInfoUtil.getMacAddress(context));
        param.setSerialno(Build.SERIAL);
        param.setScreenDensity(String.valueOf(context.getResources().getDisplayMetrics().density));
        // Written as width*height in pixels, for example "1080*1920".
        param.setScreenSize(context.getResources().getDisplayMetrics().widthPixels + "*" + context.getResources().getDisplayMetrics().heightPixels);
        param.setBootloader(Build.BOOTLOADER);
        param.setRomDisplay(Build.DISPLAY);
        // Read from the preference cache, so it is null until the background task in
        // cacheGoogleAdId has finished.
        param.setGaid((String)SharedPrefsCache.get("googleid_key"));
        param.setIsRoot(DeviceInfoUtil.getRootStatus());
        param.setMacAddress(DeviceInfoUtil.getMacAddress(context));
        param.setSimCountryIos(DeviceInfoUtil.getTelephonyManager(context).getSimCountryIso());
        param.setSimOperator(DeviceInfoUtil.getTelephonyManager(context).getSimOperator());
        param.setSimOperatorName(DeviceInfoUtil.getTelephonyManager(context).getSimOperatorName());
        // READ_PHONE_STATE is checked first because getSimSerialNumber requires it.
        param.setSimSerialNumber(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED ? "No permission" : DeviceInfoUtil.getTelephonyManager(context).getSimSerialNumber());
        param.setIsEmulator(0);

        return encryptParams(param);
    }
}
