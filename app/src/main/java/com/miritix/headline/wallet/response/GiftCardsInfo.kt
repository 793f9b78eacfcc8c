/*
 * Describes a gift card that can be redeemed, with its id, cover image, name, remarks and
 * currencies, every field optional, and serializes it into a Parcel. A nullable non-string field
 * is written as a presence flag followed by its value. Reading must therefore follow the same
 * order: the id flag and value, the three strings, then the currency block.
 */
package com.miritix.headline.wallet.response

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class GiftCardsInfo(val cardId: Int? = null,
                         val image: String? = null,
                         val name: String? = null,
                         val remarks: String? = null,
                         val currencies: MutableList<CurrenciesInfo>? = null) : Parcelable {
    companion object CREATOR : Parcelable.Creator<GiftCardsInfo> {
        override fun createFromParcel(parcel: Parcel): GiftCardsInfo {
            var cardId: Int? = null
            // A flag of 1 is followed by the id, so id 7 is stored as 1, 7, while a flag of 0
            // means null and no id is read.
            cardId = if (parcel.readInt() != 0) parcel.readInt() else null
            val image: String? = parcel.readString()
            val name: String? = parcel.readString()
            val remarks: String? = parcel.readString()
            var currencies: MutableList<CurrenciesInfo>? = null
            // Currencies are stored as a flag, a count, then each CurrenciesInfo in turn, so a
            // null list is just 0 and an empty list is 1, 0.
            if (parcel.readInt() != 0){
                currencies = mutableListOf()
                for (i in 0 until parcel.readInt()) {
                    val item: CurrenciesInfo = CurrenciesInfo.CREATOR.createFromParcel(parcel)
                    currencies.add(item)
                }
            }
            return GiftCardsInfo(cardId, image, name, remarks, currencies)
        }

        override fun newArray(size: Int): Array<GiftCardsInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (cardId != null){
            parcel.writeInt(1)
            parcel.writeInt(cardId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(image)
        parcel.writeString(name)
        parcel.writeString(remarks)
        if (currencies != null){
            parcel.writeInt(1)
            parcel.writeInt(currencies.size)
            for (item: CurrenciesInfo in currencies){
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }


    }

}
