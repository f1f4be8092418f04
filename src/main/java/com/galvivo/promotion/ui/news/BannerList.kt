/*
 * Parses a banner list answer into Banner objects, reading every field with opt getters so missing
 * keys give 0 or empty strings.
 */
package com.galvivo.promotion.ui.news

import org.json.JSONObject

/** The banners of one native news menu (the answer of /api/banner/list). */
class BannerList(json: JSONObject) {
    /**
     * A missing banner array leaves the list empty, and entries that are not objects are skipped
     * instead of failing the parse.
     */
    val bannerList: ArrayList<Banner> = ArrayList<Banner>().apply {
        json.optJSONArray("banner")?.let { array ->
            for (i in 0 until array.length()) array.optJSONObject(i)?.let { add(Banner(it)) }
        }
    }

    class Banner(json: JSONObject) {
        val pid: Int = json.optInt("pid")
        val image: String = json.optString("image")
        val link: String = json.optString("link")
        val typeLink: String = json.optString("type_link")
    }
}
