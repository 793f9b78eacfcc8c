/*
 * Holds one currency option of a gift card, with its id, Chinese and English names and the amounts
 * that can be exchanged in it, and copies itself to and from an Android Parcel. writeToParcel and
 * createFromParcel must keep the same field order: id, the two names, the item count, then each
 * ExchangeItemsInfo as written by its own writeToParcel.
 */
package com.miritix.headline.wallet.response

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class CurrenciesInfo(val currencyId: Int,
                          val currencyZh: String,
                          val currencyEn: String,
                          val items: MutableList<ExchangeItemsInfo>) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CurrenciesInfo> {
        override fun createFromParcel(parcel: Parcel): CurrenciesInfo {
            val currencyId: Int = parcel.readInt()
            val currencyZh: String = parcel.readString()
            val currencyEn: String = parcel.readString()
            val items: MutableList<ExchangeItemsInfo> = mutableListOf()
            // The loop bound is the size written just before the items, so two items are stored as
            // 2 followed by two nested records.
            for (i in 0 until parcel.readInt()){
                val item: ExchangeItemsInfo = ExchangeItemsInfo.CREATOR.createFromParcel(parcel)
                items.add(item)
            }
            return CurrenciesInfo(currencyId, currencyZh, currencyEn, items)
        }

        override fun newArray(size: Int): Array<CurrenciesInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(currencyId)
        parcel.writeString(currencyZh)
        parcel.writeString(currencyEn)
        parcel.writeInt(items.size)
        for (item: ExchangeItemsInfo in items){
            item.writeToParcel(parcel, 0)
        }

    }

}
