/*
 * Holds one wallet log entry for a multi-type list and passes it between Android components as a
 * Parcelable. writeToParcel and Creator.createFromParcel must handle the fields in the same order,
 * and type also picks the row layout.
 */
package com.miritix.headline.wallet.response

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.chad.library.adapter.base.entity.MultiItemEntity

@Keep
data class LogInfo(val icon: String? = null,
                   val cardName: String? = null,
                   val status: Int? = null,
                   val remark: String? = null,
                   val time: String? = null,
                   val price: String? = null
                   , var type: Int = 1) : Parcelable, MultiItemEntity {
    /**
     * The list adapter reads this to choose the row view type; it defaults to 1 and, being a var,
     * can be changed after construction.
     */
    override fun getItemType(): Int {
        return this.type
    }

    override fun writeToParcel(
            parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(cardName)
        // Status is written as a presence flag and then the value: 3 becomes 1, 3 and null becomes
        // a lone 0.
        if (status != null) {
            parcel.writeInt(1)
            parcel.writeInt(status)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(remark)
        parcel.writeString(time)
        parcel.writeString(price)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LogInfo> = Creator()
    }


    class Creator : Parcelable.Creator<LogInfo> {
        override fun createFromParcel(parcel: Parcel): LogInfo {
            // Kotlin evaluates arguments left to right, so the flag is read before the status
            // value, matching the write order.
            return LogInfo(parcel.readString(), parcel.readString(), if (parcel.readInt() != 0) parcel.readInt() else null, parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<LogInfo?> {
            return arrayOfNulls(size)
        }


    }
}
