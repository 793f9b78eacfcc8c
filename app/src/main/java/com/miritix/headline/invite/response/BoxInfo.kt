/*
 * Holds one box entry's four text fields, an actionType Int and an actionTitle, and is Parcelable
 * so Android can pass it between components. A Parcel reads values back in the order they were
 * written. So writeToParcel and Creator.createFromParcel must keep the same six-field order.
 */
package com.miritix.headline.invite.response

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class BoxInfo(val title: String, val content: String, val highlight: String,val remarks: String,val actionType: Int,val actionTitle:String):Parcelable{

    /**
     * Writes the six fields in constructor order. Reordering them here without also changing
     * createFromParcel would put every later value into the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(highlight)
        parcel.writeString(remarks)
        parcel.writeInt(actionType)
        parcel.writeString(actionTitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<BoxInfo> {
        override fun createFromParcel(parcel: Parcel): BoxInfo {
            return BoxInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BoxInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BoxInfo> = Creator()
    }

}
