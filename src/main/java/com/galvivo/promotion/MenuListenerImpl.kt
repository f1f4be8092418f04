/*
 * Backs the news menu's clicked-time property with PromotionBadgeManager. Reading fetches the
 * stored request times, and assigning null is ignored.
 */
package com.galvivo.promotion

import com.galvivo.promotion.ui.news.NewsV2Activity

import org.json.JSONObject

class MenuListenerImpl : NewsV2Activity.MenuListener {
    override var clickedTime: JSONObject?
        get() = PromotionBadgeManager.getTimeContentsRequested()
        set(data) {
            data?.let { PromotionBadgeManager.memorizeContentsRequest(it) }
        }
}
