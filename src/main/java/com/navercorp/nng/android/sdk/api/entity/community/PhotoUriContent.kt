/*
 * Wraps one photo Uri as Parcelable Content and sends it through a Parcel in its string form.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class PhotoUriContent(var photoUri: Uri?) : Content() {

    /**
     * A null string read back yields a null photoUri, matching the null written when photoUri is
     * null.
     */
    constructor(parcel: Parcel) : this(parcel.readString()?.let { Uri.parse(it) })

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(photoUri?.toString())
    }

    companion object CREATOR : Parcelable.Creator<PhotoUriContent> {
        override fun createFromParcel(parcel: Parcel): PhotoUriContent = PhotoUriContent(parcel)

        override fun newArray(size: Int): Array<PhotoUriContent?> = arrayOfNulls(size)
    }
}
