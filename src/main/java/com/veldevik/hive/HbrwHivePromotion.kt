/*
 * Wraps Promotion SDK calls in methods that take a two-string callback and report results through
 * it. Most show methods pass the SDK's ResultAPI and view result type through
 * HbrwHiveHelper.mergeResultWithInfo, then to CallbackInvoker.invokeCallback, with a "success" or
 * "fail" tag chosen from result.isSuccess. Engagement events need two steps:
 * registerEngagementCallback stores one pending callback, and registerPromotionHandler installs
 * the shared listener with the SDK. The listener reports to that callback and then clears it when
 * a COUPON, EVENT or IAP_PROMOTE engagement reaches END. The four custom-content methods share one
 * listener built by getPromotionViewListener, which calls the callback directly with short status
 * words.
 */
package com.veldevik.hive

import android.util.Log
import com.galvivo.IAPV4
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import org.json.JSONArray
import org.json.JSONObject
import unnamed.CallbackInvoker

class HbrwHivePromotion {
    /**
     * Holds a single callback. A later registerEngagementCallback replaces any earlier one, and
     * the listener sets it to null after reporting, so each registration receives at most one
     * engagement result.
     */
    private var engagementCallback: ((String, String) -> Unit)? = null

    /**
     * Has no effect until registerPromotionHandler passes it to Promotion.setEngagementListener.
     * Every event is logged. For the three handled types, states other than END are otherwise
     * ignored, and so are all other event types.
     */
    private val engagementListener: Promotion.EngagementListener =
        object : Promotion.EngagementListener {
            override fun onEngagement(
                result: ResultAPI,
                engagementEventType: Promotion.EngagementEventType,
                engagementEventState: Promotion.EngagementEventState,
                param: JSONObject?
            ) {
                Log.d("KAMI", "engagementEventType : $engagementEventType")
                Log.d("KAMI", "engagementEventState : $engagementEventState")

                when (engagementEventType) {
                    Promotion.EngagementEventType.COUPON -> {
                        if (engagementEventState == Promotion.EngagementEventState.END) {
                            // The SDK's optional param is merged with the result so the caller
                            // gets both in one JSON string. The tag "coupon" tells the caller
                            // which engagement type ended.
                            val resultJson = HbrwHiveHelper.mergeResultWithInfo(result, param)

                            engagementCallback?.let {
                                CallbackInvoker.invokeCallback(resultJson, it, "coupon")
                            }

                            // Cleared even when no callback was stored. A callback registered
                            // after this END is therefore kept for a later engagement.
                            engagementCallback = null
                        }
                    }

                    Promotion.EngagementEventType.EVENT -> {
                        if (engagementEventState == Promotion.EngagementEventState.END) {
                            val resultJson = HbrwHiveHelper.mergeResultWithInfo(result, param)

                            engagementCallback?.let {
                                CallbackInvoker.invokeCallback(resultJson, it, "event")
                            }

                            engagementCallback = null
                        }
                    }

                    Promotion.EngagementEventType.IAP_PROMOTE -> {
                        if (engagementEventState == Promotion.EngagementEventState.END) {
                            // A promote engagement is not reported at END. The code first asks the
                            // SDK for the promoted market product id, starts a purchase for it,
                            // and reports only from the purchase listener. If the check fails,
                            // nothing is reported and engagementCallback stays set.
                            IAPV4.checkPromotePurchase(object :
                                IAPV4.IAPV4CheckPromotePurchaseListener {
                                override fun onIAPV4CheckPromotePurchase(
                                    result: ResultAPI,
                                    marketPid: String?
                                ) {
                                    if (result.isSuccess) {
                                        IAPV4.purchase(
                                            marketPid!!,
                                            null,
                                            object : IAPV4.IAPV4PurchaseListener {
                                                override fun onIAPV4Purchase(
                                                    result: ResultAPI,
                                                    receipt: IAPV4.IAPV4Receipt?
                                                ) {
                                                    // Merges the purchase result with the param captured
                                                    // from the outer onEngagement call, not with the
                                                    // receipt. The receipt is not passed on.
                                                    val resultJson = HbrwHiveHelper.mergeResultWithInfo(result, param)

                                                    engagementCallback?.let {
                                                        CallbackInvoker.invokeCallback(
                                                            resultJson,
                                                            it,
                                                            "iap_promote"
                                                        )
                                                    }

                                                    // Cleared when the purchase completes, not at the
                                                    // END event. A callback registered between END and
                                                    // purchase completion receives this purchase result
                                                    // and is then cleared.
                                                    engagementCallback = null
                                                }
                                            })
                                    }
                                }
                            })
                        }
                    }

                    else -> {}
                }
            }
        }

    /**
     * Unlike the show methods, this listener does not merge the ResultAPI. It calls the callback
     * with an empty second string and a status word: "fail" for any unsuccessful result, otherwise
     * "open" or "close" depending on the view result type. When the callback is null, nothing is
     * reported.
     */
    private fun getPromotionViewListener(callback: ((String, String) -> Unit)?): Promotion.PromotionViewListener {
        return object : Promotion.PromotionViewListener {
            override fun onPromotionView(
                result: ResultAPI,
                promotionEventType: Promotion.PromotionViewResultType
            ) {
                if (!result.isSuccess) {
                    callback?.invoke("fail", "")
                } else when (promotionEventType) {
                    Promotion.PromotionViewResultType.OPENED -> {
                        callback?.invoke("open", "")
                    }

                    Promotion.PromotionViewResultType.CLOSED -> {
                        callback?.invoke("close", "")
                    }

                    Promotion.PromotionViewResultType.START_PLAYBACK -> {
                        TODO()
                    }

                    Promotion.PromotionViewResultType.FINISH_PLAYBACK -> {
                        TODO()
                    }

                    Promotion.PromotionViewResultType.NEED_TO_EXIT -> {
                        TODO()
                    }

                    Promotion.PromotionViewResultType.GOBACK -> {
                        TODO()
                    }
                }
            }
        }
    }

    /**
     * Shows the BANNER promotion view and passes isForce through unchanged. The event type's
     * string form becomes the merged info, and the tag depends only on result.isSuccess, so a
     * failed result yields "fail" whatever the event type.
     */
    fun showPromotionFullBanner(isForce: Boolean, callback: (String, String) -> Unit) {
        Promotion.showPromotion(
            Promotion.PromotionViewType.BANNER,
            isForce,
            object : Promotion.PromotionViewListener {
                override fun onPromotionView(result: ResultAPI, eventType: Promotion.PromotionViewResultType) {
                    CallbackInvoker.invokeCallback(
                        HbrwHiveHelper.mergeResultWithInfo(result, eventType.toString()),
                        callback,
                        if (result.isSuccess) "success" else "fail"
                    )
                }
            }
        )
    }

    /**
     * Reports in the same way as showPromotionFullBanner, but for the NOTICE view type.
     */
    fun showPromotionNotice(isForce: Boolean, callback: (String, String) -> Unit) {
        Promotion.showPromotion(
            Promotion.PromotionViewType.NOTICE,
            isForce,
            object : Promotion.PromotionViewListener {
                override fun onPromotionView(result: ResultAPI, eventType: Promotion.PromotionViewResultType) {
                    CallbackInvoker.invokeCallback(
                        HbrwHiveHelper.mergeResultWithInfo(result, eventType.toString()),
                        callback,
                        if (result.isSuccess) "success" else "fail"
                    )
                }
            }
        )
    }

    /**
     * Reports in the same way as showPromotionFullBanner, but for the NEWS view type.
     */
    fun showPromotionNews(isForce: Boolean, callback: (String, String) -> Unit) {
        Promotion.showPromotion(
            Promotion.PromotionViewType.NEWS,
            isForce,
            object : Promotion.PromotionViewListener {
                override fun onPromotionView(result: ResultAPI, eventType: Promotion.PromotionViewResultType) {
                    CallbackInvoker.invokeCallback(
                        HbrwHiveHelper.mergeResultWithInfo(result, eventType.toString()),
                        callback,
                        if (result.isSuccess) "success" else "fail"
                    )
                }
            }
        )
    }

    /**
     * Opens news at the given menu through Promotion.showNews, passing null as its second
     * argument. Results are reported like the other show methods, with the event type's string as
     * info.
     */
    fun showPromotionTargetMenu(menu: String, callback: (String, String) -> Unit) {
        Promotion.showNews(
            menu,
            null,
            object : Promotion.PromotionViewListener {
                override fun onPromotionView(result: ResultAPI, eventType: Promotion.PromotionViewResultType) {
                    CallbackInvoker.invokeCallback(
                        HbrwHiveHelper.mergeResultWithInfo(result, eventType.toString()),
                        callback,
                        if (result.isSuccess) "success" else "fail"
                    )
                }
            }
        )
    }

    /**
     * Takes no callback, so the outcome of the native review prompt is not reported back.
     */
    fun showInAppReviewPopup() {
        Promotion.showNativeReview()
    }

    /**
     * Shows BOARD custom content selected by contentsKey. Because reporting goes through
     * getPromotionViewListener, the callback receives "open", "close" or "fail" with an empty
     * second string instead of merged JSON.
     */
    fun showCustomBoard(contentsKey: String, callback: ((String, String) -> Unit)?) {
        Promotion.showCustomContents(
            Promotion.PromotionCustomType.BOARD,
            contentsKey,
            getPromotionViewListener(callback)
        )
    }

    /**
     * Same reporting as showCustomBoard, with the VIEW custom type.
     */
    fun showCustomView(contentsKey: String, callback: ((String, String) -> Unit)?) {
        Promotion.showCustomContents(
            Promotion.PromotionCustomType.VIEW,
            contentsKey,
            getPromotionViewListener(callback)
        )
    }

    /**
     * Same reporting as showCustomBoard, with the SPOT custom type.
     */
    fun showSpotBanner(contentsKey: String, callback: ((String, String) -> Unit)?) {
        Promotion.showCustomContents(
            Promotion.PromotionCustomType.SPOT,
            contentsKey,
            getPromotionViewListener(callback)
        )
    }

    /**
     * Same reporting as showCustomBoard, with the DIRECT custom type.
     */
    fun showDirectView(contentsKey: String, callback: ((String, String) -> Unit)?) {
        Promotion.showCustomContents(
            Promotion.PromotionCustomType.DIRECT,
            contentsKey,
            getPromotionViewListener(callback)
        )
    }

    /**
     * Shows the exit promotion. The result type's string is merged as info, and the tag depends
     * only on result.isSuccess.
     */
    fun showExitPopup(callback: (String, String) -> Unit) {
        Promotion.showExit(object : Promotion.PromotionViewListener {
            override fun onPromotionView(result: ResultAPI, promotionViewResultType: Promotion.PromotionViewResultType) {
                CallbackInvoker.invokeCallback(
                    HbrwHiveHelper.mergeResultWithInfo(result, promotionViewResultType.toString()),
                    callback,
                    if (result.isSuccess) "success" else "fail"
                )
            }
        })
    }

    fun updatePromotionData() {
        Promotion.updatePromotionData()
    }

    /**
     * Passing null clears any pending callback. Engagements are still handled by the listener but
     * go unreported.
     */
    fun registerEngagementCallback(callback: ((String, String) -> Unit)?) {
        engagementCallback = callback
    }

    /**
     * Must be called before the engagement listener receives anything; storing a callback alone
     * installs no listener.
     */
    fun registerPromotionHandler() {
        Promotion.setEngagementListener(engagementListener)
    }

    /**
     * Passes the flag straight to the SDK; this class keeps no copy of it.
     */
    fun setEngagementReady(isReady: Boolean) {
        Promotion.setEngagementReady(isReady)
    }

    fun getBadgeInfo(callback: (String, String) -> Unit) {
        Promotion.getBadgeInfo(object : Promotion.PromotionBadgeInfoListener {
            override fun onReceiveInfo(
                result: ResultAPI,
                badgeInfoList: ArrayList<Promotion.PromotionBadge>?
            ) {
                if (result.isSuccess) {
                    // A null list gives a null infoArray, and a successful result is still tagged
                    // "success" with null info. An empty list gives an empty array. Each badge is
                    // converted by its own toJSON, in list order.
                    val infoArray = badgeInfoList?.let {
                        JSONArray().apply {
                            for (badgeInfo in badgeInfoList) {
                                put(badgeInfo.toJSON())
                            }
                        }
                    }

                    CallbackInvoker.invokeCallback(
                        HbrwHiveHelper.mergeResultWithInfo(result, infoArray),
                        callback,
                        "success"
                    )
                } else {
                    // On failure, any badge list is ignored and null is merged as the info.
                    CallbackInvoker.invokeCallback(
                        HbrwHiveHelper.mergeResultWithInfo(result, null),
                        callback,
                        "fail"
                    )
                }
            }
        })
    }

    fun showUAShare(inviteMsg: String?, inviteLink: String?, callback: (String, String) -> Unit) {
        // Both invite values are required. If either is null, the SDK is never called, and the
        // callback gets "fail" with a plain message instead of merged JSON.
        if (inviteMsg != null && inviteLink != null) {
            Promotion.showUAShare(inviteMsg, inviteLink, object : Promotion.PromotionShareListener {
                override fun onPromotionShare(result: ResultAPI) {
                    // Uses the one-argument mergeResultWithInfo because the share listener returns
                    // no data besides the result.
                    CallbackInvoker.invokeCallback(
                        HbrwHiveHelper.mergeResultWithInfo(result),
                        callback,
                        if (result.isSuccess) "success" else "fail"
                    )
                }
            })
        } else {
            callback("fail", "parameter is null.")
        }
    }

    fun getAppInvitationData(callback: (String, String) -> Unit) {
        Promotion.getAppInvitationData(object : Promotion.AppInvitationDataListener {
            override fun onAppInvitationData(
                result: ResultAPI,
                appInvitationData: Promotion.AppInvitationData?
            ) {
                // inviteMessage is added on top of the SDK's own JSON. If the data is null, json
                // is null and only the result is merged. The tag depends only on result.isSuccess,
                // so a success with null data still reports "success".
                val json = appInvitationData?.toJson()
                json?.put("inviteMessage", appInvitationData?.inviteMessage)

                CallbackInvoker.invokeCallback(
                    HbrwHiveHelper.mergeResultWithInfo(result, json),
                    callback,
                    if (result.isSuccess) "success" else "fail"
                )
            }
        })
    }

    fun getAppInvitationSenderInfo(callback: (String, String) -> Unit) {
        Promotion.getAppInvitationSenderInfo(object : Promotion.AppInvitationSenderInfoListener {
            override fun onAppInvitationSenderInfo(
                result: ResultAPI,
                appInvitationSenderInfo: Promotion.AppInvitationSenderInfo?
            ) {
                val json = appInvitationSenderInfo?.toJson()
                // Stricter than the other methods: "success" needs a successful result, non-null
                // sender info and a non-empty senderVid. For example, a successful result with an
                // empty senderVid reports "fail", although the merged JSON still carries the
                // sender info.
                CallbackInvoker.invokeCallback(
                    HbrwHiveHelper.mergeResultWithInfo(result, json),
                    callback,
                    if (result.isSuccess && appInvitationSenderInfo != null && appInvitationSenderInfo.senderVid.isNotEmpty()) "success" else "fail"
                )
            }
        })
    }
}
