package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/** One part of a feed's body; the subclass is chosen by its contentType. */
abstract class Content : Parcelable

enum class ContentType { TEXT, PHOTO, SNIPPET, VIDEO }

@Keep
open class TextContent(var text: String?) : Content() {
    constructor(parcel: Parcel) : this(parcel.readString())
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(text)
    override fun describeContents() = 0
    companion object CREATOR : Parcelable.Creator<TextContent> {
        override fun createFromParcel(parcel: Parcel) = TextContent(parcel)
        override fun newArray(size: Int) = arrayOfNulls<TextContent>(size)
    }
}

/** A link preview. */
@Keep
class SnipetContent(var url: String?, var title: String?, var imageUrl: String?) : Content() {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())
    override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeString(url); parcel.writeString(title); parcel.writeString(imageUrl) }
    override fun describeContents() = 0
    companion object CREATOR : Parcelable.Creator<SnipetContent> {
        override fun createFromParcel(parcel: Parcel) = SnipetContent(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SnipetContent>(size)
    }
}

@Keep
class VideoContent(var videoUrl: String?, var imageUrl: String?) : Content() {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())
    override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeString(videoUrl); parcel.writeString(imageUrl) }
    override fun describeContents() = 0
    companion object CREATOR : Parcelable.Creator<VideoContent> {
        override fun createFromParcel(parcel: Parcel) = VideoContent(parcel)
        override fun newArray(size: Int) = arrayOfNulls<VideoContent>(size)
    }
}
