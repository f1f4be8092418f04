package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SimpleLounge(val loungeId: String?, val loungeName: String?) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())
    override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeString(loungeId); parcel.writeString(loungeName) }
    override fun describeContents() = 0
    companion object CREATOR : Parcelable.Creator<SimpleLounge> {
        override fun createFromParcel(parcel: Parcel) = SimpleLounge(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SimpleLounge>(size)
    }
}

@Keep
data class SimpleUser(val userId: String?, val nickname: String?) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())
    override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeString(userId); parcel.writeString(nickname) }
    override fun describeContents() = 0
    companion object CREATOR : Parcelable.Creator<SimpleUser> {
        override fun createFromParcel(parcel: Parcel) = SimpleUser(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SimpleUser>(size)
    }
}

/** A feed in a list: its id, lounge and title. */
@Keep
data class SimpleFeedContent(val feedId: Long, val loungeId: String?, val title: String?) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readString(), parcel.readString())
    override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeLong(feedId); parcel.writeString(loungeId); parcel.writeString(title) }
    override fun describeContents() = 0
    companion object CREATOR : Parcelable.Creator<SimpleFeedContent> {
        override fun createFromParcel(parcel: Parcel) = SimpleFeedContent(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SimpleFeedContent>(size)
    }
}
