/*
 * Holds one device's facts as mutable fields, for AdsParamUtil to join into the ad request string.
 * All of them are nullable text except the two flags. Nothing is filled here, so a field the
 * caller never sets stays null.
 */
package com.miritix.headline.util

/**
 * The device facts AdsParamUtil joins into the ad request string.
 */
class AndroidAdsParam {
    var gaid: String? = null
    var androidId: String? = null
    var imei: String? = null
    var source: String? = null
    var sourceSub: String? = null
    var token: String? = null
    var bluetoothAdress: String? = null
    var board: String? = null
    var bootloader: String? = null
    var brand: String? = null
    var country: String? = null
    var fingerprint: String? = null
    var getcid: String? = null
    var getlac: String? = null
    var imsi: String? = null
    var lang: String? = null
    var manufacturer: String? = null
    var minSdk: String? = null
    var model: String? = null
    var networkCountryIso: String? = null
    var networkOperator: String? = null
    var osBid: String? = null
    var osRelease: String? = null
    var phoneType: String? = null
    var product: String? = null
    var romDisplay: String? = null
    var screenDensity: String? = null
    var screenSize: String? = null
    var serialno: String? = null
    var gas: String? = null
    var simCountryIos: String? = null
    var simOperator: String? = null
    var simOperatorName: String? = null
    var simSerialNumber: String? = null
    var macAddress: String? = null
    @get:JvmName("getIsRoot") @set:JvmName("setIsRoot")
    var isRoot: Int = 0
    @get:JvmName("getIsEmulator") @set:JvmName("setIsEmulator")
    var isEmulator: Int = 0
}
