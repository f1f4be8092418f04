/*
 * Turns the companion init response into a ResultAPI and passes it to the supplied listener.
 * Success gives a no-argument ResultAPI. A failed request gives a network error carrying the
 * response text. Any other outcome gives a server response error with the server's message.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Init
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class RequestCompanionCallback(val listener: (ResultAPI) -> Unit) : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(response: Init, responseCode: Int, errResponseList: ArrayList<PromotionNetwork.WebViewInfo>) {
        var result: ResultAPI
        if(response.response.isSuccess) {
            LoggerImpl.v("[Promotion::apiInit/userengagement_companion] response success")
            result = ResultAPI()
        } else if (response.response.result.isFailure) {
            LoggerImpl.w("[Promotion::apiInit/userengagement_companion] request failed")
            result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError, response.toString())
        } else {
            LoggerImpl.w("[Promotion::apiInit/userengagement_companion] response failed")
            result = ResultAPI(
                prefix = ResultAPI.RESPONSE_FAIL,
                code = ResultAPI.Code.PromotionServerResponseError,
                msg = response.response.resultMessage
            )
        }
        listener(result)
    }
}
