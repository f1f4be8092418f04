package com.galvivo.auth

import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.OauthToken
import com.galvivo.protocol.Protocol
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.protocol.logincenter.OauthToken as LoginCenterOauthToken

/**
 * The v1 sign-in's OAuth tokens, as the login center issued them.
 */
internal object AuthAccount : OauthToken() {
    fun removeToken() {
        accessToken = null
        refreshToken = null
    }

    /**
     * Trades the refresh token at the login center for new tokens; the current ones stay when
     * that fails.
     */
    override fun refresh(): Boolean {
        val protocol = Protocol<LoginCenterOauthToken>()
        // This request is itself the refresh, so it must not trigger another one.
        protocol.setAutoRefreshOauthToken(false)
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_did, HiveLifecycle.getDid())
        protocol.setParam(HiveKeys.KEY_grant_type, "refresh_token")
        protocol.setParam(HiveKeys.KEY_client_id, com.galvivo.core.Configuration.getPrimaryClientId())
        protocol.setParam(HiveKeys.KEY_refresh_token, refreshToken)
        val response = protocol.request().response
        if (!response.isSuccess) return false
        accessToken = response.accessToken
        refreshToken = response.refreshToken
        return true
    }
}
