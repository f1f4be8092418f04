package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderQQ
import org.json.JSONObject

/**
 * SocialV4's QQ connection, made through the sign-in's QQ provider, which holds the QQ session.
 */
object SocialQQImpl {
    interface SocialQQListener {
        fun onComplete(result: ResultAPI, responseJsonData: JSONObject?)
    }

    fun isConnected(): Boolean = AuthV4ProviderQQ.isLogIn

    /** On success the listener gets the QQ access token and open id. */
    fun connect(listener: SocialQQListener) =
        AuthV4ProviderQQ.login(AuthV4ProviderAdapter.ProviderLoginListener { result ->
            listener.onComplete(result, if (result.isSuccess) JSONObject().put("token", AuthV4ProviderQQ.userToken).put("openId", AuthV4ProviderQQ.userId) else null)
        })

    fun disconnect(listener: SocialQQListener) =
        AuthV4ProviderQQ.logout(AuthV4ProviderAdapter.ProviderLogoutListener { result -> listener.onComplete(result, null) })
}
