package com.galvivo.authv4

import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol

/**
 * Puts the provider's sign-in proof on a request, as sign-in with a provider sends it: its user
 * id, token, code and app id.
 */
internal object AuthV4IdpTokenUtil {
    fun setIdpToken(provider: AuthV4ProviderAdapter, protocol: Protocol<*>) {
        protocol.setParam(HiveKeys.KEY_idp_user_id, provider.userId)
        protocol.setParam(HiveKeys.KEY_idp_token, provider.userToken)
        protocol.setParam(HiveKeys.KEY_idp_code, provider.userCode)
        protocol.setParam(HiveKeys.KEY_idp_appid, provider.idpAppId)
    }
}
