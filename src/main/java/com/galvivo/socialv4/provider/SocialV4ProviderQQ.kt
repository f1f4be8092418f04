/*
 * Connects the social v4 layer to QQ through SocialQQImpl, which holds the connection state. A
 * user-token scheme request runs a connect and replies with a JSON object carrying the token and
 * openId on success. A logout scheme request disconnects only when connected and reports whether
 * it did. Disconnect results are only logged.
 */
package com.galvivo.socialv4.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.social.SocialQQImpl
import org.json.JSONObject

/**
 * Hive Social Provider v4 interface definition for QQ
 */
internal object SocialV4ProviderQQ : SocialV4ProviderAdapter(SocialV4.ProviderType.QQ) {

    override val serviceName: String = "qq"

    override fun disconnect() {
        SocialQQImpl.disconnect(object : SocialQQImpl.SocialQQListener {
            override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) {
                LoggerImpl.i("disconnect result:$result")
            }
        })
    }

    override fun isConnected(): Boolean {
        return SocialQQImpl.isConnected()
    }

    override fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {
        SocialQQImpl.connect(
            object : SocialQQImpl.SocialQQListener {
                override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) {
                    val response = JSONObject()
                    try {
                        response.put("service", serviceName)
                        response.put("type", "social/request_user_token")
                        // On success, token and openId come from the connect response, each empty
                        // when absent, and both are skipped if that response is null; on failure,
                        // error code -9 is written with no token.
                        if (result.isSuccess) {
                            responseJsonData?.let {
                                response.put("token", it.optString("token"))
                                response.put("openId", it.optString("openId"))
                            }
                            response.put("error_code", 0)
                        } else {
                            response.put("error_code", -9)
                        }
                    } catch (e: Exception) {
                        LoggerImpl.w("handleSocialRequestUserTokenScheme e:" + e.message)
                    }

                    listener.onResult(response)
                }
            }
        )
    }

    override fun handleSocialLogoutScheme(listener: SocialSchemeListener) {
        val response = JSONObject()
        try {
            response.put("service", serviceName)
            response.put("type", "social/logout")

            // error_code is 0 in both branches; result is 1 when a live connection was dropped and
            // 0 when there was nothing to disconnect.
            response.put("error_code", 0)
            if (isConnected()) {
                disconnect()
                response.put("result", 1)
            } else {
                response.put("result", 0)
            }
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialLogoutScheme e:" + e.message)
        }
        listener.onResult(response)
    }
}
