package com.galvivo.module.interfaces

import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule
import org.json.JSONObject

interface HiveUserEngagement : HiveModule {
    override val hiveModuleName: String get() = HiveUserEngagement::class.java.name

    fun processUri(uri: String): Boolean
    fun isRunningHandleEvent(): Boolean
    fun isReadyToProcess(): Boolean
    fun setEngagementReady(isReady: Boolean): ResultAPI
    fun setEngagementListener(listener: UserEngagementListener)
    fun isEventValid(eventUrl: String): Boolean
    fun consumeCoupon(couponCode: String, additionalInfo: String, listener: CouponListener)
    fun appendEventQueryParameters(jsonObject: JSONObject?): JSONObject?

    interface UserEngagementListener {
        fun onEngagement(result: ResultAPI, eventType: EventType, eventState: EventState, param: JSONObject?)
    }

    interface CouponListener {
        fun onCouponConsume(result: ResultAPI, resultCode: Int, resultMessage: String)
    }

    /** Same names as Promotion.EngagementEventType, which EngagementListenerAdapter maps by name. */
    enum class EventType {
        EVENT_TYPE, PROMOTION_VIEW, OFFERWALL_VIEW, USERACQUISTION, COUPON, AUTH_LOGIN_VIEW,
        SOCIAL_INQUIRY_VIEW, SOCIAL_MYINQUIRY_VIEW, SOCIAL_PROFILE_VIEW, EVENT, IAP_UPDATED,
        IAP_PURCHASE, IAP_PROMOTE, COMPANION, COMMUNITY_VIEW, APPUPDATE_DOWNLOADED
    }

    enum class EventState { BEGIN, FINISH, START, END }

    enum class InterworkTarget { AUTH, SOCIAL, PROMOTION, USERENGAGEMENT, IAP }

    /** The interwork paths of host "hive": "/<target>/<action>". */
    enum class InterworkApi(val path: String, val interworkTarget: InterworkTarget) {
        AUTHLOGIN("/auth/login", InterworkTarget.AUTH),
        SOCIALINQUERY("/social/inquery", InterworkTarget.SOCIAL),
        SOCIALINQUIRY("/social/inquiry", InterworkTarget.SOCIAL),
        SOCIALMYINQUIRY("/social/myinquiry", InterworkTarget.SOCIAL),
        SOCIALPROFILE("/social/profile", InterworkTarget.SOCIAL),
        SOCIALCOMMUNITY("/social/community", InterworkTarget.SOCIAL),
        COMMUNITYSHOW("/community/show", InterworkTarget.SOCIAL),
        PROMOTIONSHOW("/promotion/show", InterworkTarget.PROMOTION),
        PROMOTIONOFFERWALL("/promotion/offerwall", InterworkTarget.PROMOTION),
        OFFERWALLSHOW("/offerwall/show", InterworkTarget.PROMOTION),
        PROMOTIONCOMPANION("/promotion/companion", InterworkTarget.PROMOTION),
        PROMOTIONCOUPON("/promotion/coupon", InterworkTarget.USERENGAGEMENT),
        IAPPURCHASE("/iap/purchase", InterworkTarget.IAP),
        IAPUPDATED("/iap/updated", InterworkTarget.IAP),
        IAPPROMOTE("/iap/promote", InterworkTarget.IAP);

        companion object {
            @JvmStatic
            fun getInterworkApi(path: String): InterworkApi? = values().firstOrNull { it.path.equals(path, true) }
        }
    }
}
