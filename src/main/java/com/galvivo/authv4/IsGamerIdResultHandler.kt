/*
 * Turns an IsGamerId protocol response into a ResultAPI, a gamer-id flag, a signature and a url,
 * and passes all four to the callback.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.IsGamerId
import com.galvivo.ResultAPI

internal class IsGamerIdResultHandler(private val callback: (ResultAPI, Boolean, String, String) -> Unit)
    : (IsGamerId) -> Unit {
    override operator fun invoke(it: IsGamerId) {
        var resultApi = AuthV4Network.toResultAPI(it.response)
        var isGamerId = false

        // Both the inner result and the response must succeed; otherwise the converted ResultAPI
        // is forwarded and the flag stays false.
        if (it.response.result.isSuccess && it.response.isSuccess) {
            if (it.response.signature.isNotBlank() && it.response.url.isNotBlank())
            {
                isGamerId = true
            }
            else
            {
                // A successful response missing either field is reported as invalid data, but the
                // blank values are still forwarded.
                resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData)
            }
        }
        callback(resultApi, isGamerId, it.response.signature, it.response.url)
    }
}
