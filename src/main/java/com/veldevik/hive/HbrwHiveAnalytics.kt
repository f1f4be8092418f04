/*
 * Thin wrappers over Analytics. Methods that receive JSON text first turn it into a map with
 * HbrwJsonHelper, and when that gives null the event is not sent at all.
 */
package com.veldevik.hive

import com.veldevik.util.HbrwJsonHelper
import com.galvivo.Analytics
import com.galvivo.analytics.provider.attributes.AnalyticsAttributes
import java.io.IOException

class HbrwHiveAnalytics {
    fun sendAnalyticsLog(logStr: String) {
        val json = HbrwJsonHelper.convertJsonStringToMap(logStr)
        if (json != null) {
            Analytics.sendAnalyticsLog(json)
        }
    }
    fun sendEvent(event: String) {
        Analytics.sendEvent(event)
    }
    /**
     * For '{"level":"3"}', the level key and its value are added as one custom attribute. Invalid
     * JSON sends nothing.
     */
    fun sendEventWithAttributes(event: String, attributeStr: String) {
        val attributes = HbrwJsonHelper.convertJsonStringToMap(attributeStr) ?: return
        Analytics.sendEventWithAttributes(event, AnalyticsAttributes().apply {
            for ((key, value) in attributes) {
                this.addCustomAttribute(key, value)
            }
        })
    }
    fun sendTutorialComplete() {
        Analytics.sendTutorialComplete()
    }
    /**
     * The annotation declares IOException for Java callers; Kotlin callers are not forced to catch
     * it.
     */
    @Throws(IOException::class)
    fun setEnableTrackerWithName(trackerName: String, isEnable: Boolean) {
        Analytics.setEnableTrackerWithName(trackerName, isEnable)
    }
}
