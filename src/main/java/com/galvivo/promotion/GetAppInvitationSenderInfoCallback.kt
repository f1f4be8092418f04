/*
 * Turns the outcome of an app invitation sender info request into a ResultAPI and calls the
 * listener directly on the calling thread. A failed response is reported as a server response
 * error. Success wraps the response's result message. Unlike the invitation data callback, the
 * supplied info object is forwarded on both paths.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.UaSenderInfo
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class GetAppInvitationSenderInfoCallback(
    private val fApiName: String,
    private val listener: Promotion.AppInvitationSenderInfoListener
) : (UaSenderInfo, Promotion.AppInvitationSenderInfo?) -> Unit {
    override fun invoke(uaSenderInfo: UaSenderInfo, info: Promotion.AppInvitationSenderInfo?) {
        val result: ResultAPI
        // This is filed under RESPONSE_FAIL rather than NETWORK, even though only
        // response.isFailure is checked.
        if (uaSenderInfo.response.isFailure) {
            LoggerImpl.w("[Promotion::getAppInvitationSenderInfo] request failed")
            result =
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.PromotionServerResponseError,
                    uaSenderInfo.response.toString()
                )
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
            // On failure the info is passed through unchanged, so the listener may receive a
            // non-null object alongside an error result.
            listener.onAppInvitationSenderInfo(result, info)
        } else {
            LoggerImpl.i("[Promotion::getAppInvitationSenderInfo] acquisition network success")
            result = ResultAPI(ResultAPI.Code.Success, uaSenderInfo.response.resultMessage)
            LoggerImpl.dL(
                "[Promotion::getAppInvitationSenderInfo] result : $result, AppInvitationSenderInfo : $info"
            )
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
            listener.onAppInvitationSenderInfo(result, info)
        }
    }
}
