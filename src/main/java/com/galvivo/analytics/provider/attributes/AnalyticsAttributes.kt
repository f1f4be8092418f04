package com.galvivo.analytics.provider.attributes

import org.json.JSONObject

/**
 * Attributes of an analytics event, as the providers read them: the game's own values under
 * "customAttributes".
 */
class AnalyticsAttributes {
    private val customAttributes = JSONObject()

    fun addCustomAttribute(key: String, value: Any?) {
        customAttributes.put(key, value)
    }

    fun toJson(): JSONObject = JSONObject().put("customAttributes", customAttributes)

    override fun toString(): String = toJson().toString()
}
