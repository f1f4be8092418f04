/*
 * Holds one community feed entry as an immutable bundle of its parts: bookmark, buff and comment
 * counts, the feed detail, link, representation, label, lounge, author and a score. It is
 * Parcelable, so it can be passed between Android components. The parcel carries no field names,
 * so the secondary constructor and writeToParcel must agree field by field on order and type.
 * CREATOR is the object the platform calls to rebuild an instance or to allocate arrays.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class Feed(
    val bookmark : Bookmark?,
    val buff : BuffCount?,
    val comment: CommentCount?,
    val feed : FeedDetail?,
    val feedLink: FeedLink?,
    val feedRepresentation: FeedRepresentation?,
    val label: Label?,
    val lounge: Lounge?,
    val score: Float,
    val user: UserSimple?
) : Parcelable {
    /**
     * Reads the fields back in exactly the order writeToParcel writes them. A part written as null
     * by writeParcelable comes back as null here, which is why every part except score is
     * nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Bookmark::class.java.classLoader),
        parcel.readParcelable(BuffCount::class.java.classLoader),
        parcel.readParcelable(CommentCount::class.java.classLoader),
        parcel.readParcelable(FeedDetail::class.java.classLoader),
        parcel.readParcelable(FeedLink::class.java.classLoader),
        parcel.readParcelable(FeedRepresentation::class.java.classLoader),
        parcel.readParcelable(Label::class.java.classLoader),
        parcel.readParcelable(Lounge::class.java.classLoader),
        parcel.readFloat(),
        parcel.readParcelable(UserSimple::class.java.classLoader)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(bookmark, flags)
        parcel.writeParcelable(buff, flags)
        parcel.writeParcelable(comment, flags)
        parcel.writeParcelable(feed, flags)
        parcel.writeParcelable(feedLink, flags)
        parcel.writeParcelable(feedRepresentation, flags)
        parcel.writeParcelable(label, flags)
        parcel.writeParcelable(lounge, flags)
        // score is the only primitive and sits between two parcelables, so moving this line
        // without moving the matching readFloat would shift every later read.
        parcel.writeFloat(score)
        parcel.writeParcelable(user, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Feed> {
        override fun createFromParcel(parcel: Parcel): Feed {
            return Feed(parcel)
        }

        override fun newArray(size: Int): Array<Feed?> {
            return arrayOfNulls(size)
        }
    }

}
