/*
 * Builds a map from provider user id to player id out of the response's data array. It then passes
 * the result, the raw response and the map to the callback. Parsing runs only when the mapped
 * result succeeds, and otherwise the map stays empty.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.GetIdpUid
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class GetIdpUidHandler(
    private val callback: (ResultAPI, GetIdpUid, Map<String, Long>) -> Unit
) : (GetIdpUid) -> Unit {
    override fun invoke(result: GetIdpUid) {
        var resultAPI = AuthV4Network.toResultAPI(result.response)
        val map: MutableMap<String, Long> = HashMap()

        if (resultAPI.isSuccess) {
            try {
                LoggerImpl.d(AuthV4.TAG, "ResponseProviderFriendsList  Enter isSuccess")
                // Null data is only logged, so the callback gets a success result with an empty
                // map.
                result.response.data?.let {
                    for (i in 0 until it.length()) {
                        // Each element has its own try: a bad element is logged and skipped, and
                        // the rest are kept. A repeated user id keeps the last player id, so
                        // [{a,1},{a,2}] gives {a:2}.
                        try {
                            val jo = it.getJSONObject(i)
                            LoggerImpl.w(
                                AuthV4.TAG,
                                "Put Before Map<String, Long> UID-PID . : $jo"
                            )
                            map[jo.getString("idp_user_id")] = jo.getLong("player_id")
                        } catch (e: Exception) {
                            LoggerImpl.w(
                                AuthV4.TAG,
                                "Fail?? Put Map<String, Long> UID-PID . : $it"
                            )
                            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
                        }
                    }
                } ?: LoggerImpl.w(AuthV4.TAG, "ResponseProviderFriendsList  data NULL ......")
            } catch (e: Exception) {
                val errorMessage = "ResponseProviderFriendsList Exception: $e\n${result.response}"
                LoggerImpl.w(AuthV4.TAG, errorMessage)
                LoggerImpl.wR(null, "ResponseProviderFriendsList Exception: $e")
                // An outer failure marks the result invalid, but the map still holds any entries
                // added before the exception.
                resultAPI = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invaild ProviderFriendsList data: $errorMessage"
                )
            } finally {
                LoggerImpl.d(AuthV4.TAG, "mapIdpFromProviderUid finally Result ::::: $map")
            }
        }
        callback.invoke(
            resultAPI,
            result,
            map
        )
    }
}
