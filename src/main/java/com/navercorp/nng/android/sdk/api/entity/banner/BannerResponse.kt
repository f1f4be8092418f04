/*
 * Models a banner layout response whose layout, template and group list are stored raw and read
 * through getters that substitute defaults. The nested deserializer builds this model from a
 * different JSON shape: a numeric layout code plus optional mains and banners arrays. It maps the
 * code to a layout and template pair, wraps the arrays in typed groups, and stores enum names that
 * the getters resolve back.
 */
package com.navercorp.nng.android.sdk.api.entity.banner

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.sdk.api.settings.NNGGson
import java.lang.reflect.Type

@Keep
data class BannerResponse(
    @SerializedName("layoutType") val _layoutType: String?,
    @SerializedName("templateType") val _templateType: String?,
    @SerializedName("banners") private var _bannerGroups: List<BannerGroup>?,
) {
    /**
     * When the field is null, the first read stores an empty list while holding this object's lock
     * and returns it.
     */
    val bannerGroups: List<BannerGroup>
        get() {
            return _bannerGroups ?: synchronized(this) {
                emptyList<BannerGroup>().also { _bannerGroups = it }
            }
        }

    /**
     * Unknown or missing layout text resolves to LANDSCAPE; the template getter below likewise
     * defaults to SINGLE.
     */
    val layoutType: TypeLayout
        get() = TypeLayout.values().firstOrNull { it.name.equals(_layoutType, ignoreCase = true) }
            ?: TypeLayout.LANDSCAPE

    val templateType: TypeTemplate
        get() = TypeTemplate.values().firstOrNull { it.name.equals(_templateType, ignoreCase = true) }
            ?: TypeTemplate.SINGLE

    enum class TypeLayout(val code: Int, val jackpotStr: String) {
        LANDSCAPE(0, "landscape"),
        PORTRAIT(1, "portrait"),
    }

    enum class TypeTemplate(val code: Int, val jackpotStr: String) {
        SINGLE(0, "SINGLE"),
        DUAL(1, "DUAL"),
        LIST(2, "LIST")
    }

    class BannerResponseCafeDeserializer : JsonDeserializer<BannerResponse> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): BannerResponse {
            val rootJsonObject = json.asJsonObject
            // If the layout key is absent this is null and the call throws, so the payload must
            // carry a convertible layout value.
            val type = rootJsonObject["layout"].asInt
            val groups = mutableListOf<BannerGroup>()
            // A missing key and an explicit JSON null both leave this null, and then no group is
            // built from it.
            val mainsEntry: List<BannerItem>? =
                if (rootJsonObject.entrySet().any { it.key == "mains" }) {
                    // Any element other than JSON null is parsed with bannerGson and a
                    // List<BannerItem> type token so the elements become BannerItem objects.
                    rootJsonObject["mains"]?.takeIf { it !is JsonNull }?.let {
                        NNGGson.bannerGson.fromJson<List<BannerItem>>(
                            rootJsonObject["mains"],
                            object : TypeToken<List<BannerItem>>() {}.type
                        )
                    }
                } else {
                    null
                }
            // Same handling as mains.
            val bannersEntry: List<BannerItem>? =
                if (rootJsonObject.entrySet().any { it.key == "banners" }) {
                    rootJsonObject["banners"]?.takeIf { it !is JsonNull }?.let {
                        NNGGson.bannerGson.fromJson<List<BannerItem>>(
                            rootJsonObject["banners"],
                            object : TypeToken<List<BannerItem>>() {}.type
                        )
                    }
                } else {
                    null
                }

            // Maps the numeric layout code to a layout/template pair
            val (layoutType, templateType) = when (type) {
                1 -> {
                    TypeLayout.LANDSCAPE to TypeTemplate.SINGLE
                }

                2 -> {
                    TypeLayout.LANDSCAPE to TypeTemplate.DUAL
                }

                101 -> {
                    TypeLayout.PORTRAIT to TypeTemplate.SINGLE
                }

                // Code 102 gives PORTRAIT with DUAL, so below mains becomes an IMAGE_DUAL_MAIN
                // group and banners an IMAGE_DUAL_SUB group.
                102 -> {
                    TypeLayout.PORTRAIT to TypeTemplate.DUAL
                }

                103 -> {
                    TypeLayout.PORTRAIT to TypeTemplate.LIST
                }

                else -> {
                    // Any other code, such as 3 or 104, is treated like code 1.
                    TypeLayout.LANDSCAPE to TypeTemplate.SINGLE
                }
            }

            // The template alone picks the arrays: SINGLE reads mains, LIST reads banners, DUAL
            // reads both; an array the template does not use is dropped even if present.
            when (templateType) {
                TypeTemplate.SINGLE -> {
                    mainsEntry?.let {
                        groups.add(
                            BannerGroup(
                                BannerGroup.TypeBanner.IMAGE_SINGLE.name,
                                it
                            )
                        )
                    }
                }

                // The main group is added before the sub group, so when both arrays exist it comes
                // first.
                TypeTemplate.DUAL -> {
                    mainsEntry?.let {
                        groups.add(
                            BannerGroup(
                                BannerGroup.TypeBanner.IMAGE_DUAL_MAIN.name,
                                it
                            )
                        )
                    }
                    bannersEntry?.let {
                        groups.add(
                            BannerGroup(
                                BannerGroup.TypeBanner.IMAGE_DUAL_SUB.name,
                                it
                            )
                        )
                    }
                }

                // A null banners array leaves the group list empty.
                TypeTemplate.LIST -> {
                    bannersEntry?.let {
                        groups.add(
                            BannerGroup(
                                BannerGroup.TypeBanner.IMAGE_LIST.name,
                                it
                            )
                        )
                    }
                }
            }

            // These are exact constant names, so the getters always resolve them and their
            // fallbacks never apply to objects built here.
            return BannerResponse(
                _layoutType = layoutType.name,
                _templateType = templateType.name,
                _bannerGroups = groups
            )
        }
    }
}
