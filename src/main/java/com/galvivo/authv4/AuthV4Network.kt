package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderGooglePlayGames
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.OauthToken
import com.galvivo.protocol.authv4.SignInIdp
import com.galvivo.standalone.HiveLifecycle
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject

/**
 * Server calls for AuthV4 sign-in, run as suspend functions so the Google player id lookup and the
 * token exchange can be awaited in order.
 */
internal object AuthV4Network {
    suspend fun signInIdp(
        provider: AuthV4ProviderAdapter,
        player: String,
        callback: (ResultAPI, SignInIdp, AuthV4.PlayerInfo?, String?) -> Unit
    ) {
        val protocol = Protocol<SignInIdp>()
        val did = HiveLifecycle.getDid()

        var agreementData: JSONArray? = null
        val agreedDataValue = Property.INSTANCE.getValue("authv4.agreement_agreed_data")
        // Malformed stored agreement data is only logged; the request then goes out with a JSON
        // null agreement.
        try {
            agreedDataValue
                ?.takeIf { it.isNotBlank() }
                ?.let { agreementData = JSONArray(it) }
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
        }

        // PKCE: the verifier is kept for oauth/token, the challenge goes with the sign-in request
        val codeVerifier = Crypto.generateCodeVerifier()
        val codeChallenge = Crypto.generateCodeChallenge(codeVerifier)

        // Any exception while filling parameters is only logged, and the request is still sent
        // with whatever was set before it.
        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, "4.26.6.0")
            protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
            protocol.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
            protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
            protocol.setParam(HiveKeys.KEY_idp_id, provider.idpType.value)
            protocol.setParam(HiveKeys.KEY_idp_user_id, provider.getUserId())
            protocol.setParam(HiveKeys.KEY_idp_token, provider.getUserToken())
            protocol.setParam(HiveKeys.KEY_idp_code, provider.getUserCode())
            protocol.setParam(HiveKeys.KEY_idp_appid, provider.getIdpAppId())
            protocol.setParam(HiveKeys.KEY_agreement, agreementData ?: JSONObject.NULL)
            protocol.setParam(HiveKeys.KEY_player, player)

            // Suspends until the Google player id callback fires. The continuation is resumed on
            // failure too, so sign-in goes ahead without the harbor id rather than hanging.
            if (provider.getIdpType() === AuthV4.ProviderType.GOOGLE && Configuration.googleLegacySupport) {
                suspendCancellableCoroutine<Unit> { continuation ->
                    AuthV4ProviderGooglePlayGames.getPlayerId(object : GooglePlayerIdCallback {
                        override fun onPlayerIdAvailable(ret: ResultAPI, playersId: String?) {
                            if (ret.isSuccess && !playersId.isNullOrBlank()) {
                                protocol.setParam(HiveKeys.KEY_harbor_idp_id, playersId)
                            }
                            continuation.resume(Unit)
                        }
                    })
                }
            }

            protocol.setParam(HiveKeys.KEY_is_email, if (provider.getIdpGetEmailState()) "Y" else "N")
            protocol.setParam(HiveKeys.KEY_client_id, Configuration.getPrimaryClientId())
            protocol.setParam(HiveKeys.KEY_code_challenge, codeChallenge)
            protocol.setParam(HiveKeys.KEY_code_challenge_method, "S256")
        } catch (e: Exception) {
            LoggerImpl.e("[AuthV4Network] signInIdp Exception: $e")
        }

        // The callback runs exactly once below, with this response even when sign-in fails.
        val response = protocol.request() as SignInIdp
        var result = toResultAPI(response.response)
        var playerInfo: AuthV4.PlayerInfo? = null
        var refreshToken: String? = null

        // On server failure its result passes through unchanged, with null player info and refresh
        // token.
        if (response.response.isSuccess) {
            playerInfo = AuthV4.PlayerInfo()
            try {
                playerInfo.playerId = response.response.data?.getLong("player_id")
                    ?: throw Exception("player id is empty")

                val token = response.response.header["Authorization"] as String?
                    ?: throw Exception("player token is empty")

                playerInfo.playerToken = token
                // The did is read again after the request, falling back to an empty string when
                // none is stored.
                playerInfo.did = HiveLifecycle.getDid() ?: ""
                playerInfo.isNewUser = (response.response.data?.optBoolean("is_new_user") ?: false)

                val lastUserId = response.response.data?.getString("idp_user_id")
                    ?: throw Exception("invalid provider user id.")
                val lastIdpTypeValue = response.response.data?.getString("idp_id")
                    ?: throw Exception("invalid provider type.")
                val lastType = AuthV4.ProviderType.getProviderType(lastIdpTypeValue)
                val lastIdpEmail = response.response.data?.optString("idp_email") ?: ""

                if (lastType != null) {
                    // The provider from the top-level response fields is stored first, so the list
                    // below may replace it with an entry for the same type.
                    playerInfo.getProviderInfoData()[lastType] = AuthV4.ProviderInfo(lastType, lastUserId).apply {
                        providerEmail = lastIdpEmail
                    }
                } else {
                    playerInfo.getCustomProviderInfoData()[lastIdpTypeValue] = AuthV4.ProviderInfo(lastIdpTypeValue, lastUserId)
                }

                val providerInfoArray = response.response.list
                if (providerInfoArray != null) {
                    for (i in 0 until providerInfoArray.length()) {
                        try {
                            val providerInfoJson = providerInfoArray.getJSONObject(i)
                            val userId = providerInfoJson.getString("idp_user_id")
                            val idpTypeValue = providerInfoJson.getString("idp_id")
                            val type = AuthV4.ProviderType.getProviderType(idpTypeValue)

                            // Guest and auto entries are never recorded, nor are ids that are
                            // blank or "-1". Unknown types go to the custom map keyed by their raw
                            // id.
                            if (type != AuthV4.ProviderType.GUEST && type != AuthV4.ProviderType.AUTO) {
                                if (userId.isNotBlank() && userId != "-1") {
                                    if (type != null) {
                                        playerInfo.getProviderInfoData()[type] = AuthV4.ProviderInfo(type, userId).apply {
                                            // Only the provider just used has its email, so it is
                                            // carried over when its entry is replaced.
                                            if (type == lastType) {
                                                providerEmail = lastIdpEmail
                                            }
                                        }
                                    } else if (idpTypeValue.isNotBlank()) {
                                        playerInfo.getCustomProviderInfoData()[idpTypeValue] = AuthV4.ProviderInfo(idpTypeValue, userId)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // A bad list entry is skipped after logging, and the remaining entries
                            // are still read.
                            LoggerImpl.w("invalid provider info. : ${providerInfoArray.toString(4)}")
                        }
                    }
                }

                // Call oauth/token to exchange authorization code for access token
                val authorizationCode = response.response.authorizationCode
                // The verifier from this same call must be sent here, since the server checks it
                // against the challenge sent with sign-in.
                val oauthTokenResponse = oauthToken(authorizationCode, codeVerifier) as OauthToken.OauthTokenResponse
                val tokenResult = toResultAPI(oauthTokenResponse)
                if (tokenResult.isSuccess) {
                    playerInfo.setAccessToken(oauthTokenResponse.accessToken)
                    refreshToken = oauthTokenResponse.refreshToken
                } else {
                    LoggerImpl.w("[AuthV4Network] signInIdp - oauth/token failed: $result")
                    // A failed token exchange turns the whole sign-in into a failure. Player info
                    // is dropped and the refresh token stays null.
                    result = tokenResult
                    playerInfo = null
                }
            } catch (e: Exception) {
                val extInfo = "ResponseAuthSignInIdp Exception: $e\n$response"
                LoggerImpl.wL(extInfo)
                LoggerImpl.wR("ResponseAuthSignInIdp Exception: $e")
                // Any missing required field or failed cast above lands here and is reported as
                // invalid response data.
                result = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid player data. $extInfo")
                playerInfo = null
            }
        }

        LoggerImpl.d(AuthV4.TAG, "[Provider ${provider.getIdpType()}] signInIdp done - playerId=${playerInfo?.playerId}, isNewUser=${playerInfo?.isNewUser}, result=$result")
        callback(result, response, playerInfo, refreshToken)
    }
}
