/*
 * Turns the outcome of an app invitation data request into a ResultAPI and hands it to the
 * listener on the calling thread. A failed response becomes a network error with null data.
 * Otherwise the response's result message is wrapped as success and the supplied data is passed
 * through.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.UaUser
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class GetAppInvitationDataCallback(
    private val fApiName: String,
    private val listener: Promotion.AppInvitationDataListener
) : (UaUser, Promotion.AppInvitationData?) -> Unit {
    override fun invoke(uaUser: UaUser, data: Promotion.AppInvitationData?) {
        val result: ResultAPI
        // Any data supplied with a failed response is dropped, so on failure the listener always
        // receives null.
        if (uaUser.response.isFailure) {
            LoggerImpl.w("[Promotion::Promotion] request failed")
            result =
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.PromotionNetworkError,
                    uaUser.response.toString()
                )
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
            listener.onAppInvitationData(result, null)
        } else {
            LoggerImpl.i("[Promotion::getAppInvitationData] acquisition network success")
            result = ResultAPI(ResultAPI.Code.Success, uaUser.response.resultMessage)
            LoggerImpl.dL("[Promotion::getAppInvitationData] result : $result, AppInvitationData : $data")
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
            listener.onAppInvitationData(result, data)
        }
    }
}
