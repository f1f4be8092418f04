/*
 * Builds a ConsumeCoupon request from the language, app id, server id, account vid, coupon code
 * and additional info, sends it, and passes the response to callback.
 */
package com.galvivo.userengagement

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Platform
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.userengagement.ConsumeCoupon
import com.galvivo.standalone.HiveLifecycle

object UserEngagementNetwork {
    fun consumeCoupon(couponCode: String, additionalInfo: String = "", callback: (ConsumeCoupon) -> Unit) {
        val protocol = Protocol { ConsumeCoupon::class.java.newInstance() }
        try {
            // A missing or non-numeric vid becomes 0L; for example "abc" gives 0.
            val user = (HiveLifecycle.getAccount().vid ?: "").toLongOrNull() ?: 0L
            protocol.setParam(HiveKeys.KEY_language, Platform.language)
            protocol.setParam(HiveKeys.KEY_appid, Configuration.appId)
            protocol.setParam(HiveKeys.KEY_server_id, Configuration.serverId)
            protocol.setParam(HiveKeys.KEY_coupon, couponCode)
            protocol.setParam(HiveKeys.KEY_user, user)
            protocol.setParam(HiveKeys.KEY_additionalinfo, additionalInfo)
        } catch (e: Exception) {
            Logger.w("Failed consumeCoupon()\nmessage: ${e.message}")
        }

        protocol.request { callback.invoke(it) }
    }
}
