package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/** A feed to post: board, title, text and an optional image. */
@Keep
data class FeedSimpleWriteParam(var boardId: Int, var title: String?, var text: String?, var imageUrl: String?) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(boardId); parcel.writeString(title); parcel.writeString(text); parcel.writeString(imageUrl)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FeedSimpleWriteParam> {
        override fun createFromParcel(parcel: Parcel) = FeedSimpleWriteParam(parcel)
        override fun newArray(size: Int) = arrayOfNulls<FeedSimpleWriteParam>(size)
    }
}

@Keep
data class FeedWriteResponse(val feedId: Long) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readLong())

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeLong(feedId)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FeedWriteResponse> {
        override fun createFromParcel(parcel: Parcel) = FeedWriteResponse(parcel)
        override fun newArray(size: Int) = arrayOfNulls<FeedWriteResponse>(size)
    }
}
