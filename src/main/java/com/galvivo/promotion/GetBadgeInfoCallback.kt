/*
 * Parses a badge response into a list of PromotionBadge entries for the listener. It checks in two
 * stages: first whether the transport result failed (a network error), then whether the response
 * itself failed (a server response error). Both error paths call the listener directly with a null
 * list. On success the JSON array is filtered into badges, and the callback is posted to the main
 * looper. So failures arrive on the calling thread, while success always arrives on the main
 * thread.
 */
package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.protocol.promotionv2.Badge
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class GetBadgeInfoCallback(
        private val fApiName: String,
        private val listener: Promotion.PromotionBadgeInfoListener?
) : (Badge) -> Unit {

    override fun invoke(badge: Badge) {
        val promotionBadges = ArrayList<Promotion.PromotionBadge>()
        // The transport-level result is checked before the response body, so a network failure is
        // never misreported as a server error.
        if (badge.response.result.isFailure) {
            LoggerImpl.w("[Promotion::getBadgeInfo] request failed")
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, badge.response.result.toString())
            listener?.onReceiveInfo(
                    ResultAPI(
                            ResultAPI.NETWORK,
                            ResultAPI.Code.PromotionNetworkError
                    ), null
            )
            return
        } else {
            if (badge.response.isFailure) {
                LoggerImpl.w("[Promotion::getBadgeInfo] response failed")
                val result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.PromotionServerResponseError,
                    badge.response.toString()
                )
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                listener?.onReceiveInfo(result, null)
                return
            } else {
                LoggerImpl.i("[Promotion::getBadgeInfo] success")
                val jsonArray = badge.response.badgeJsonArray
                // A missing array is not an error: the listener still gets success with an empty
                // list.
                if (jsonArray != null) {
                    for (index in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.optJSONObject(index)
                        // Non-object elements are skipped silently instead of failing the whole
                        // parse.
                        if (jsonObject != null) {
                            // A missing key in org.json's optString yields an empty string, not
                            // null, so this block always runs. Each return@let drops only the
                            // current element. For example,
                            // {"target":"news","contentsKey":"k1","badgeType":"new"} becomes
                            // PromotionBadge(NEWS, "k1", "new"), while a target of "event" or a
                            // blank contentsKey is skipped.
                            jsonObject.optString("target")?.let { targetString ->
                                val target =
                                        when (targetString) {
                                            "customboard" ->
                                                    Promotion.PromotionBadgeTarget.CUSTOMBOARD
                                            "customview" ->
                                                    Promotion.PromotionBadgeTarget.CUSTOMVIEW
                                            "notice" -> Promotion.PromotionBadgeTarget.NOTICE
                                            "news" -> Promotion.PromotionBadgeTarget.NEWS
                                            else -> return@let
                                        }
                                val contentKey =
                                        jsonObject.optString("contentsKey").takeIf { it.isNotBlank() }
                                                ?: return@let
                                val badgeType =
                                        jsonObject.optString("badgeType").takeIf { it.isNotBlank() }
                                                ?: return@let
                                promotionBadges.add(
                                        Promotion.PromotionBadge(target, contentKey, badgeType)
                                )
                            }
                        }
                    }
                }
                // On this path a default-constructed ResultAPI is reported, not one carrying the
                // response message.
                val result = ResultAPI()
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                Handler(Looper.getMainLooper()).post { listener?.onReceiveInfo(result, promotionBadges) }
            }
        }
    }
}
