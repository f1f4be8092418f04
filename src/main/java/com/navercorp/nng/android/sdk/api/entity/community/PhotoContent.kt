/*
 * Holds a photo's metadata, name, URL and type as Parcelable Content, and tells whether the URL
 * needs uploading.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class PhotoContent(
    var metadata: PhotoMetadata?,
    var imageName: String?,
    var imageUrl: String?,
    var imageType: String?
) : Content() {

    constructor(parcel: Parcel) : this(
        parcel.readParcelable(PhotoMetadata::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents() = 0

    /**
     * Writes fields in the order the Parcel constructor reads them (metadata, name, URL, type), so
     * changing one side alone misreads the rest.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(metadata, flags)
        parcel.writeString(imageName)
        parcel.writeString(imageUrl)
        parcel.writeString(imageType)
    }

    fun needUpload(): Boolean = imageUrl?.let { Uri.parse(it) }?.scheme?.lowercase()?.let {
        !(it == "http" || it == "https")
    } ?: false

    companion object CREATOR : Parcelable.Creator<PhotoContent> {
        override fun createFromParcel(parcel: Parcel): PhotoContent = PhotoContent(parcel)

        override fun newArray(size: Int): Array<PhotoContent?> = arrayOfNulls(size)
    }
}
