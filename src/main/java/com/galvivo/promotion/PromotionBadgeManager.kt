/*
 * Persists under "promotion.time_requested" a JSON object that maps content ids to a badge target
 * type and a request time in seconds. Reads return an empty object when the value is absent or
 * malformed. The id-based overload reads, updates one entry and writes back. The JSONObject
 * overload replaces the whole value.
 */
package com.galvivo.promotion

import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.Promotion
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject

object PromotionBadgeManager {

    fun getTimeContentsRequested(): JSONObject {
        LoggerImpl.d(Promotion.TAG, "[PromotionBadgeManager] getTimeContentsRequested()")
        val value = Property.INSTANCE.getValue("promotion.time_requested")
        // A parse failure is logged and treated as empty, so the next save overwrites the
        // unreadable value.
        return if(value != null) {
            try {
                JSONObject(value)
            } catch (e: Exception) {
                LoggerImpl.d(Promotion.TAG, "[PromotionBadgeManager] Failed to create a new json object (e: ${e.message})")
                JSONObject()
            }
        } else {
            JSONObject()
        }
    }

    fun memorizeContentsRequest(promotionBadgeTarget: Promotion.PromotionBadgeTarget, id: String) {
        val jsonObject = getTimeContentsRequested()
        val data = JSONObject()
        // Epoch milliseconds are floored to seconds, so 1700000123456 ms is stored as 1700000123.
        val currentSeconds = System.currentTimeMillis() / 1000

        data.put(HiveKeys.KEY_type_webview, promotionBadgeTarget.value)
        data.put(HiveKeys.KEY_click_time, currentSeconds)

        try {
            LoggerImpl.d(Promotion.TAG, "[PromotionBadgeManager] Save key:$id, value: $data")
            // An existing entry with the same id is overwritten. If the put fails, nothing is
            // saved.
            jsonObject.put(id, data)
        } catch (e: Exception) {
            LoggerImpl.d(Promotion.TAG, "[PromotionBadgeManager] Failed put to json object (e: ${e.message})")
            return
        }

        Property.INSTANCE.setValue("promotion.time_requested", jsonObject.toString())
        Property.INSTANCE.writeProperties()
    }

    fun memorizeContentsRequest(jsonObject: JSONObject) {
        Property.INSTANCE.setValue("promotion.time_requested", jsonObject.toString())
        Property.INSTANCE.writeProperties()
    }
}
