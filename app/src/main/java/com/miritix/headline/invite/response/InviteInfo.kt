/*
 * Holds invite counters, a disabled flag, an inviteCoder, a treasuresTime and share text, and is
 * Parcelable so Android can pass it between components. writeToParcel writes seven values, and
 * Creator.createFromParcel reads them back in the same order, so both must change together.
 */
package com.miritix.headline.invite.response

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class InviteInfo(val inviteReward: Int, val inviteNumber: Int,val disabled: Boolean,val inviteCoder: String,val treasuresTime:Long,val shareTitle:String,val shareUrl:String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(inviteReward)
        parcel.writeInt(inviteNumber)
        // disabled is stored as an Int, 1 for true and 0 for false. createFromParcel turns any
        // nonzero value back into true.
        parcel.writeInt(if (disabled) 1 else 0)
        parcel.writeString(inviteCoder)
        // treasuresTime must be written with writeLong and read with readLong. Reading it as an
        // Int would misalign both share strings that follow.
        parcel.writeLong(treasuresTime)
        parcel.writeString(shareTitle)
        parcel.writeString(shareUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<InviteInfo> {
        override fun createFromParcel(parcel: Parcel): InviteInfo {
            return InviteInfo(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<InviteInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InviteInfo> = Creator()
    }
}
