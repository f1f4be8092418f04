package com.galvivo.promotion.ui.news

import com.galvivo.promotion.PromotionNetwork
import org.json.JSONObject

/** The news hub's menu (the "result" of /api/dashboard/nav): tabs in order and the gift box icon. */
class Navigation(json: JSONObject) {
    val giftBoxIconUrl: String = json.optString("gift_box_icon")
    val menuList: ArrayList<PromotionNetwork.Menu> = ArrayList<PromotionNetwork.Menu>().apply {
        json.optJSONArray("menu_list")?.let { array ->
            for (i in 0 until array.length()) array.optJSONObject(i)?.let { add(PromotionNetwork.Menu(it)) }
        }
    }
}
