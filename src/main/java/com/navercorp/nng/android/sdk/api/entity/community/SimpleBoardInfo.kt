/*
 * Pairs a board's numeric id with its optional name and flattens both into a Parcel, id first.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable

data class SimpleBoardInfo(
    val boardId: Int,
    val boardName: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order must match the Parcel constructor, which reads an int id and then a nullable
     * string name. Reading them in another order would misread both fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(boardId)
        parcel.writeString(boardName)
    }

    companion object CREATOR : Parcelable.Creator<SimpleBoardInfo> {
        override fun createFromParcel(parcel: Parcel): SimpleBoardInfo {
            return SimpleBoardInfo(parcel)
        }

        override fun newArray(size: Int): Array<SimpleBoardInfo?> {
            return arrayOfNulls(size)
        }
    }
}
