/*
 * Turns a Banner response into a list of PromotionBanner items, then passes the response and that
 * list to the wrapped handler.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Banner
import com.galvivo.Promotion
import java.util.ArrayList

internal class BannerCallbackWrapper(private val callback: (Banner, ArrayList<Promotion.PromotionBanner>) -> Unit) : (Banner) -> Unit {

    override fun invoke(response: Banner) {
        val list = ArrayList<Promotion.PromotionBanner>()
        // Banners are built only when the response reports success, and the handler still runs on
        // failure, with an empty list.
        if (response.response.isSuccess) {
            val bannerJsonArray = response.response.bannerJsonArray
            if (bannerJsonArray != null) {
                val size = bannerJsonArray.length()
                for (i in 0 until size) {
                    // optJSONObject gives null for entries that are not JSON objects, so those are
                    // skipped, not fatal: an array of three entries where one is a string yields
                    // two banners.
                    val bannerJson = bannerJsonArray.optJSONObject(i)
                    if (bannerJson != null) {
                        val b = Promotion.PromotionBanner(bannerJson)
                        list.add(b)
                    }
                }
            }
        }

        callback.invoke(response, list)
    }

}
