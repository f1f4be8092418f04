/*
 * Records whether a restriction applies and its release timestamp, and turns that timestamp into a
 * date-only display label.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable

import java.text.SimpleDateFormat
import java.util.Locale

data class RestrictStatus(
    val restrict: Boolean,
    val releaseDate: String?
) : Parcelable {

    /**
     * restrict travels as one byte, written as 1 or 0 and read back as true for any nonzero byte.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (restrict) 1 else 0)
        parcel.writeString(releaseDate)
    }

    companion object CREATOR : Parcelable.Creator<RestrictStatus> {
        override fun createFromParcel(parcel: Parcel): RestrictStatus {
            return RestrictStatus(parcel)
        }

        override fun newArray(size: Int): Array<RestrictStatus?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Parses releaseDate with the pattern yyyy-MM-dd'T'HH:mm:ss and reformats it as yyyy-MM-dd
     * followed by the fixed suffix. A null releaseDate returns null, and text that doesn't match
     * makes parse throw ParseException.
     */
    fun getReleaseDateStr(): String? = releaseDate?.let {
        val parsed = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss",
            Locale.getDefault()
        ).parse(it)

        val output = SimpleDateFormat("yyyy-MM-dd")
        parsed?.let { date -> output.format(date) }.orEmpty() + " 해제 예정"
    }
}
