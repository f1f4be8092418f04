/*
 * Implements HiveUserEngagement by forwarding each call to UserEngagement or UserEngagementEvent.
 * Construction also creates a UserEngagementLifecycle, which registers lifecycle listeners that
 * feed URIs and sign-in state into the same UserEngagement.
 */
package com.galvivo.userengagement

import com.galvivo.ResultAPI
import com.galvivo.module.interfaces.HiveUserEngagement
import org.json.JSONObject

class UserEngagementModular : HiveUserEngagement {

    init {
        UserEngagementLifecycle()
    }

    override fun processUri(uri: String): Boolean {
        return UserEngagement.processUri(uri)
    }

    override fun isRunningHandleEvent(): Boolean {
        return UserEngagement.isRunningHandleEvent
    }

    override fun isReadyToProcess(): Boolean {
        return UserEngagement.isReadyToProcess
    }

    override fun setEngagementReady(isReady: Boolean): ResultAPI {
        return UserEngagement.setEngagementReady(isReady)
    }

    override fun setEngagementListener(listener: HiveUserEngagement.UserEngagementListener) {
        UserEngagement.engagementListener = listener
    }

    override fun isEventValid(eventUrl: String): Boolean {
        // Builds a throwaway event only to read its validation result; any result other than OK
        // counts as invalid.
        val ue = UserEngagementEvent(eventUrl)
        return ue.validationResult == UserEngagementEvent.ValidationResult.OK
    }

    override fun consumeCoupon(couponCode: String, additionalInfo: String, listener: HiveUserEngagement.CouponListener) {
        // Wraps the caller's listener so the result, code and message pass through unchanged.
        UserEngagement.consumeCoupon(couponCode, additionalInfo, object : UserEngagementCoupon.CouponListener {
            override fun onCouponConsume(result: ResultAPI, resultCode: Int, resultMessage: String) {
                listener.onCouponConsume(result, resultCode, resultMessage)
            }
        })
    }

    override fun appendEventQueryParameters(jsonObject: JSONObject?): JSONObject? {
        return UserEngagementEvent.appendQueryParameters(jsonObject)
    }


}
