/*
 * Converts stored news-menu click times into the promotion badge store's per-id format, then
 * deletes the old property. Only menus whose id appears in the old JSON are carried over, each
 * getting its click time and a type.
 */
package com.galvivo.promotion

import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.Logger
import com.galvivo.base.Property
import org.json.JSONObject
import java.util.ArrayList

class NewsBadgeConverter(val menuList: ArrayList<PromotionNetwork.Menu>) {
    fun migration() {
        Logger.i("[NewsBadgeConverter] migration()")

        // Missing or unparsable old data ends the migration without removing the old property.
        val value = Property.INSTANCE.getValue(PromotionKeys.NEWS_MENU_CLICKED_TIME)
        if (value == null) {
            Logger.d("[NewsBadgeConverter] data is null.")
            return
        }

        var jsonObject: JSONObject

        try {
            jsonObject = JSONObject(value)
        } catch (e: Exception) {
            Logger.w("[NewsBadgeConverter] e: ${e.message}")
            return
        }

        val result = JSONObject()
        menuList.forEach { menu ->
            val key = menu.id.toString()
            if (jsonObject.has(key)) {
                // For example, old data {"12": 1700000000} with menu 12 of type fixed_notice
                // becomes "12" mapped to click time 1700000000 and type "notice".
                val timestamp = jsonObject.optInt(key)
                val type = if (menu.promotionType == "fixed_notice")  "notice" else "news"

                val data = JSONObject()
                data.put(HiveKeys.KEY_click_time, timestamp)
                data.put(HiveKeys.KEY_type_webview, type)

                result.put(key, data)
            }
        }

        // The result replaces the whole stored object, so any previously saved ids not rebuilt
        // here are dropped.
        PromotionBadgeManager.memorizeContentsRequest(result)
        Property.INSTANCE.removeValue(PromotionKeys.NEWS_MENU_CLICKED_TIME)
    }
}
