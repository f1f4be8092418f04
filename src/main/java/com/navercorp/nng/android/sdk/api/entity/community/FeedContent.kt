/*
 * Wraps one piece of feed content with its raw type string and an id, and makes it Parcelable so
 * that FeedDetail can write whole lists of it.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class FeedContent(
    var content: Content?,
    var contentType:String?,
    var feedContentId: Int
) :Parcelable {



    /**
     * Field order must mirror writeToParcel: content first, then contentType, then feedContentId.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Content::class.java.classLoader),
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(content, flags)
        parcel.writeString(contentType)
        parcel.writeInt(feedContentId)
    }

    /**
     * FeedDetail calls this through createTypedArrayList to rebuild each entry of its contents
     * list.
     */
    companion object CREATOR : Parcelable.Creator<FeedContent> {
        override fun createFromParcel(parcel: Parcel): FeedContent {
            return FeedContent(parcel)
        }

        override fun newArray(size: Int): Array<FeedContent?> {
            return arrayOfNulls(size)
        }
    }




}
