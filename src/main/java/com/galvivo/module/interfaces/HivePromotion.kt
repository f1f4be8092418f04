/*
 * Declares the promotion contract under the Promotion module name. It covers engagement setup;
 * promotion, news, review, exit and offerwall views; banner and badge queries; app invitation data
 * and sharing; custom contents; and companion requests. Every listener parameter is nullable, so a
 * caller can open a view without observing its result. A few members return values directly
 * instead of through listeners: setEngagementReady, getOfferwallState, the newsV2 checks,
 * getAdditionalInfo and processUri.
 */
package com.galvivo.module.interfaces

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import org.json.JSONObject

interface HivePromotion : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Promotion

    fun setEngagementListener(listener: Promotion.EngagementListener?)
    /**
     * The ResultAPI return is nullable, so callers must handle a null result.
     */
    fun setEngagementReady(bEnabled: Boolean): ResultAPI?
    fun setAcquisitionAchieved()
    fun showPromotion(promotionViewType: Promotion.PromotionViewType, isForced: Boolean, menu: String, listener: Promotion.PromotionViewListener? )
    fun showNews(menu: String, giftPidList: ArrayList<Int>? = null, listener: Promotion.PromotionViewListener?)
    fun getOfferwallState(): Promotion.OfferwallState?
    fun showReview(listener: Promotion.PromotionViewListener?)
    fun showNativeReview()
    fun showExit(listener: Promotion.PromotionViewListener?)
    fun getBannerInfo(campaignType: Promotion.PromotionCampaignType, bannerType: Promotion.PromotionBannerType, listener: Promotion.PromotionBannerInfoListener?)
    fun getBannerInfoString(campaignType: String, bannerType: String, listener: Promotion.PromotionBannerInfoListener?)
    fun showOfferwall(listener: Promotion.PromotionViewListener?)
    fun newsV2IsShow(): Boolean
    fun newsV2ShowOfferwall(): Boolean
    fun newsV2Finish()
    fun updatePromotionData()
    fun setAdditionalInfo(additionalInfo: String?)
    fun getAdditionalInfo(): String?
    fun showUAShare(inviteMessage: String, inviteLink: String, isIdentifier: Boolean, listener: Promotion.PromotionShareListener?)
    fun needDialogClosed(resultAPI: ResultAPI?)
    fun getAppInvitationData(listener: Promotion.AppInvitationDataListener?)
    /**
     * A call with only a listener resolves to the overload above, because Kotlin prefers the
     * candidate that needs no default values.
     */
    fun getAppInvitationData(inviteUserInfo: String? = null, listener: Promotion.AppInvitationDataListener?)
    fun getAppInvitationSenderInfo(listener: Promotion.AppInvitationSenderInfoListener?)
    /**
     * isAgreementDetermineBaseAccount defaults to false, so a call that gives only authType passes
     * false.
     */
    fun requestDownloadInfo(authType: String?, isAgreementDetermineBaseAccount: Boolean = false)
    fun showCustomContents(promotionCustomType: Promotion.PromotionCustomType, contentKey: String, isHiveUiActivity: Boolean = false, listener: Promotion.PromotionViewListener?)
    fun getViewInfo(promotionCustomType: Promotion.PromotionCustomType, contentKey: String, listener: Promotion.PromotionViewInfoListener?)
    fun getBadgeInfo(listener: Promotion.PromotionBadgeInfoListener?)
    fun requestCompanion(parameterJson: JSONObject, listener: ((ResultAPI) -> Unit)?)
    fun processUri(uri: String): Boolean
}
