/*
 * Holds one banner group as Gson reads it, with getters that turn a missing item list into an
 * empty list and the raw type string into a TypeBanner value.
 */
package com.navercorp.nng.android.sdk.api.entity.banner

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BannerGroup(
    @SerializedName("bannerType") val _bannerType: String?,
    @SerializedName("list") private val _bannerItems: List<BannerItem>?,
) {
    val bannerItems: List<BannerItem>
        get() = _bannerItems ?: emptyList()

    /**
     * Matches constant names ignoring case, so "image_list" gives IMAGE_LIST; a null or unknown
     * string falls back to IMAGE_SINGLE.
     */
    val bannerType: TypeBanner
        get() = TypeBanner.values().firstOrNull { it.name.equals(_bannerType, ignoreCase = true) }
            ?: TypeBanner.IMAGE_SINGLE

    enum class TypeBanner(val code: Int) {
        IMAGE_SINGLE(1),
        NOTICE_SINGLE(2),
        IMAGE_DUAL_MAIN(11),
        IMAGE_DUAL_SUB(12),
        IMAGE_LIST(21),
    }

    enum class TypeLanding {
        FEED,
        MENU,
        SCHEME
    }
}
