/*
 * Holds one amount that can be exchanged, made of an item id, a coin count and its display value,
 * and copies it to and from a Parcel.
 */
package com.miritix.headline.wallet.response

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

/**
 *  兑换金额列表
 */
@Keep
data class ExchangeItemsInfo(val itemId: String,
                             val gold: Int,
                             val goldValue: String) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ExchangeItemsInfo> {
        override fun createFromParcel(parcel: Parcel): ExchangeItemsInfo {
            // The three fields are read in the order writeToParcel wrote them, and changing either
            // order shifts every later value, including in the enclosing CurrenciesInfo list.
            val itemId: String = parcel.readString()
            val gold: Int = parcel.readInt()
            val goldValue: String = parcel.readString()
            return ExchangeItemsInfo(itemId, gold, goldValue)
        }

        override fun newArray(size: Int): Array<ExchangeItemsInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(itemId)
        parcel.writeInt(gold)
        parcel.writeString(goldValue)
    }

}
