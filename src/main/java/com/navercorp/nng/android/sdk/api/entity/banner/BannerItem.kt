/*
 * Carries one banner's fields exactly as Gson reads them; only the landing type is exposed through
 * a getter that converts its raw string on each read.
 */
package com.navercorp.nng.android.sdk.api.entity.banner

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BannerItem(
    val title: String?,
    val imageUrl: String?,
    val imageWidth: Int,
    val imageHeight: Int,
    @SerializedName("landingType") private val _landingType: String?,
    val feedId: Long,
    val url: String?,
    val quickMenuId: Int?,
    val boardId: Int?,
    val aosScheme: String?,
    val iosScheme: String?,
) {
    /**
     * Case-insensitive name match, so "menu" gives MENU; a null or unrecognised string yields
     * FEED, so this never returns null.
     */
    val landingType: BannerGroup.TypeLanding
        get() = BannerGroup.TypeLanding.values().firstOrNull { it.name.equals(_landingType, ignoreCase = true) }
            ?: BannerGroup.TypeLanding.FEED
}
