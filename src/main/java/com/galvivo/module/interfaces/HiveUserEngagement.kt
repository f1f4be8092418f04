/*
 * Contract for the user-engagement module, named HiveModuleName.UserEngagement by default,
 * together with the enums and listeners that its events use. processUri takes a link string and
 * answers a Boolean. InterworkApi maps a link's path to the part of the SDK that handles it.
 * UserEngagementListener hears each event as an EventType and EventState, with optional JSON.
 * setEngagementReady takes a flag and answers a ResultAPI, and consumeCoupon reports through
 * CouponListener.
 */
package com.galvivo.module.interfaces

import com.galvivo.ResultAPI
import org.json.JSONObject
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface HiveUserEngagement : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.UserEngagement
    fun processUri(uri: String): Boolean
    fun isRunningHandleEvent(): Boolean
    fun isReadyToProcess(): Boolean
    fun setEngagementReady(isReady: Boolean): ResultAPI
    fun setEngagementListener(listener: UserEngagementListener)
    fun isEventValid(eventUrl: String): Boolean
    fun consumeCoupon(couponCode: String, additionalInfo: String, listener: CouponListener)
    fun appendEventQueryParameters(jsonObject: JSONObject?): JSONObject?

    /** Named as Promotion.EngagementEventType's entries, which they are mapped to by name. */
    enum class EventType {
        // The mapping is by name, so renaming or adding an entry here without doing the same in
        // Promotion.EngagementEventType breaks that mapping.
        EVENT_TYPE, PROMOTION_VIEW, OFFERWALL_VIEW, COUPON, AUTH_LOGIN_VIEW, SOCIAL_INQUIRY_VIEW,
        SOCIAL_MYINQUIRY_VIEW, SOCIAL_PROFILE_VIEW, EVENT, IAP_UPDATED, IAP_PURCHASE, IAP_PROMOTE,
        COMPANION, COMMUNITY_VIEW
    }

    /**
     * The states reported alongside each EventType in UserEngagementListener.
     */
    enum class EventState { BEGIN, FINISH, START, END }

    /** The part of the SDK that handles an interwork link. */
    enum class InterworkTarget { AUTH, SOCIAL, PROMOTION, USERENGAGEMENT, IAP }

    /** The interwork links (hive://<path>), each with the part that handles it. */
    enum class InterworkApi(val path: String, val interworkTarget: InterworkTarget) {
        AUTHLOGIN("/auth/login", InterworkTarget.AUTH),
        /**
         * Both spellings, inquery and inquiry, are accepted, and both are routed to SOCIAL.
         */
        SOCIALINQUERY("/social/inquery", InterworkTarget.SOCIAL),
        SOCIALINQUIRY("/social/inquiry", InterworkTarget.SOCIAL),
        SOCIALMYINQUIRY("/social/myinquiry", InterworkTarget.SOCIAL),
        SOCIALPROFILE("/social/profile", InterworkTarget.SOCIAL),
        SOCIALCOMMUNITY("/social/community", InterworkTarget.SOCIAL),
        /**
         * Handled by SOCIAL, like SOCIALCOMMUNITY, even though the path does not start with
         * /social.
         */
        COMMUNITYSHOW("/community/show", InterworkTarget.SOCIAL),
        /**
         * Two paths, /offerwall/show and /promotion/offerwall, both reach PROMOTION.
         */
        OFFERWALLSHOW("/offerwall/show", InterworkTarget.PROMOTION),
        PROMOTIONOFFERWALL("/promotion/offerwall", InterworkTarget.PROMOTION),
        PROMOTIONCOMPANION("/promotion/companion", InterworkTarget.PROMOTION),
        PROMOTIONSHOW("/promotion/show", InterworkTarget.PROMOTION),
        /**
         * Lies under /promotion but is routed to USERENGAGEMENT, not PROMOTION.
         */
        PROMOTIONCOUPON("/promotion/coupon", InterworkTarget.USERENGAGEMENT),
        IAPPROMOTE("/iap/promote", InterworkTarget.IAP),
        IAPPURCHASE("/iap/purchase", InterworkTarget.IAP),
        IAPUPDATED("/iap/updated", InterworkTarget.IAP);

        /**
         * The whole path must match, ignoring case: "/IAP/Purchase" gives IAPPURCHASE, while
         * "/iap/purchase/" or a path with a query string gives null. The paths are distinct, so at
         * most one entry matches.
         */
        companion object {
            /** The link's entry, matched case-insensitively, or null. */
            fun getInterworkApi(path: String): InterworkApi? = values().firstOrNull { it.path.equals(path, true) }
        }
    }

    /**
     * Declared as a fun interface, so a Kotlin lambda can be passed where this listener is
     * expected.
     */
    fun interface UserEngagementListener {
        fun onEngagement(result: ResultAPI, eventType: EventType, eventState: EventState, param: JSONObject?)
    }

    /**
     * Also a fun interface; the result code and message come alongside the ResultAPI.
     */
    fun interface CouponListener {
        fun onCouponConsume(result: ResultAPI, resultCode: Int, resultMessage: String)
    }
}
