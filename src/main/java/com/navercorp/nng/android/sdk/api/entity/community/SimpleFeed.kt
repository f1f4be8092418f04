/*
 * Bundles a feed entry with its optional lounge, content, author and board, plus a private-block
 * flag. Each nested object is parcelled as its own Parcelable. The lounge id lookup prefers the
 * lounge over the feed content.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable

data class SimpleFeed(
    val lounge: SimpleLounge?,
    val feed: SimpleFeedContent?,
    val user: SimpleUser?,
    val board: SimpleBoardInfo?,
    val privateUserBlock: Boolean = false
) : Parcelable {

    /**
     * Reads each nested object with its own class's loader, in the order writeToParcel writes
     * them. The flag comes last, as a byte where any nonzero value means true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(SimpleLounge::class.java.classLoader),
        parcel.readParcelable(SimpleFeedContent::class.java.classLoader),
        parcel.readParcelable(SimpleUser::class.java.classLoader),
        parcel.readParcelable(SimpleBoardInfo::class.java.classLoader),
        parcel.readByte() != 0.toByte()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(lounge, flags)
        parcel.writeParcelable(feed, flags)
        parcel.writeParcelable(user, flags)
        parcel.writeParcelable(board, flags)
        parcel.writeByte(if (privateUserBlock) 1 else 0)
    }

    /**
     * Uses lounge?.loungeId when it is non-null, otherwise feed?.loungeId, and returns an empty
     * string when both are null.
     */
    fun getLoungeId(): String = lounge?.loungeId ?: feed?.loungeId ?: ""

    companion object CREATOR : Parcelable.Creator<SimpleFeed> {
        override fun createFromParcel(parcel: Parcel): SimpleFeed {
            return SimpleFeed(parcel)
        }

        override fun newArray(size: Int): Array<SimpleFeed?> {
            return arrayOfNulls(size)
        }
    }
}
