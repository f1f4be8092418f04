package com.galvivo.social

import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.OauthToken
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.socialapi.AcaGetAuthToken

/**
 * The social (uid) sign-in's OAuth tokens, as AcaGetAuthToken issued them.
 */
internal object SocialAccount : OauthToken() {
    fun removeToken() {
        accessToken = null
        refreshToken = null
    }

    /**
     * Trades the refresh token for new tokens; the current ones stay when that fails.
     */
    override fun refresh(): Boolean {
        val protocol = Protocol { AcaGetAuthToken() }
        // This request is itself the refresh, so it must not trigger another one.
        protocol.setAutoRefreshOauthToken(false)
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.peppermintInitAppId)
        protocol.setParam(HiveKeys.KEY_client_id, com.galvivo.core.Configuration.getPrimaryClientId())
        protocol.setParam(HiveKeys.KEY_grant_type, "refresh_token")
        protocol.setParam(HiveKeys.KEY_refresh_token, refreshToken)
        val response = protocol.request().response
        if (!response.isSuccess) return false
        accessToken = response.accessToken
        refreshToken = response.refreshToken
        return true
    }
}
