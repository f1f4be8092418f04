/*
 * Signs a player in using a PKCE-style code exchange. It builds a SignInPlayer request from app,
 * device and agreement data plus a newly generated code verifier and challenge, then sends it. On
 * success it rebuilds the player's provider maps from the returned array, then trades the returned
 * authorization code and the same verifier for tokens through AuthV4Network.oauthToken. Once the
 * request returns, the callback gets the final result, the raw response, the updated player info
 * and a refresh token, which is null unless the token exchange succeeded.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.Const
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.OauthToken
import com.galvivo.protocol.authv4.SignInPlayer
import com.galvivo.standalone.HiveLifecycle

import org.json.JSONArray
import org.json.JSONObject


internal suspend fun signInPlayer(
    playerInfo: AuthV4.PlayerInfo,
    callback: (ResultAPI?, SignInPlayer, AuthV4.PlayerInfo, String?) -> Unit
) {
    val signInRequest = Protocol<SignInPlayer>()
    val did: String? = HiveLifecycle.getDid()

    // The agreement data is stored as a JSON array string; a null, blank or unparsable value
    // leaves agreedData null, and the request then sends JSONObject.NULL.
    val agreedDataString: String? =
        Property.INSTANCE.getValue("authv4.agreement_agreed_data")
    var agreedData: JSONArray? = null
    if (agreedDataString != null) {
        try {
            if (!agreedDataString.isBlank()) {
                agreedData = JSONArray(agreedDataString)
            }
        } catch (e: Exception) {
            LoggerImpl.w("agreed data parse exception: $e")
        }
    }

    // The verifier must stay in this local because the same value is sent to the oauth/token call
    // below, while only its derived challenge goes out with sign-in.
    var codeVerifier: String = Crypto.generateCodeVerifier()
    var codeChallenge: String = Crypto.generateCodeChallenge(codeVerifier)

    // A failure while setting parameters is only logged, so the request is still sent with
    // whatever parameters were set before it.
    try {
        signInRequest.setParam(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
        signInRequest.setParam(HiveKeys.KEY_did, did)
        signInRequest.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
        signInRequest.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
        signInRequest.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
        signInRequest.setParam(HiveKeys.KEY_os, Platform.platform)
        signInRequest.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
        signInRequest.setParam(HiveKeys.KEY_country, Android.getCountry())
        signInRequest.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
        signInRequest.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)

        signInRequest.setParam(HiveKeys.KEY_agreement, agreedData ?: JSONObject.NULL)

        // The player's own token goes in the Authorization header, separately from the OAuth token
        // source set on the next line.
        signInRequest.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
        signInRequest.setOauthToken(AuthV4Account)

        signInRequest.setParam(HiveKeys.KEY_client_id, Configuration.getPrimaryClientId())
        signInRequest.setParam(HiveKeys.KEY_code_challenge, codeChallenge)
        signInRequest.setParam(HiveKeys.KEY_code_challenge_method, "S256")
    } catch (e: Exception) {
        LoggerImpl.w("[AuthV4Network] authSignInPlayer Exception: $e")
    }

    val responseData: SignInPlayer =
        signInRequest.request()
    // This result can later be replaced by a token-exchange failure or by the -8 error built
    // below.
    var result: ResultAPI = AuthV4Network.toResultAPI(responseData.response)
    var refreshToken: String? = null

    var ex: Exception? = null
    // On a failed sign-in, no provider parsing or token exchange happens and the callback receives
    // a null refresh token.
    if (responseData.response.isSuccess) {
        try {
            val jArrayAll: JSONArray? = responseData.response.data
            if (jArrayAll != null) {
                // Both maps are replaced with fresh ones, so providers from an earlier sign-in are
                // dropped; if data is null, the old maps stay.
                playerInfo.providerInfoData = HashMap()
                playerInfo.customProviderInfoData = HashMap()

                for (idx in 0 until jArrayAll.length()) {
                    // Each entry has its own try block, so one malformed entry is logged and
                    // skipped while the rest are still read.
                    try {
                        val data: JSONObject = jArrayAll.getJSONObject(idx)

                        val playerId: Long = data.getLong("player_id")
                        val providerUserId: String = data.getString("idp_user_id")
                        val providerIdStr: String = data.getString("idp_id")
                        val providerType: AuthV4.ProviderType? =
                            AuthV4.ProviderType.Companion.getProviderType(providerIdStr)

                        // Only entries for this player's id count, and GUEST and AUTO types are
                        // never recorded as linked providers.
                        if (playerInfo.playerId == playerId
                            && providerType != AuthV4.ProviderType.GUEST
                            && providerType != AuthV4.ProviderType.AUTO
                        ) {
                            if (!providerUserId.isBlank() && "-1" != providerUserId) {
                                // A recognised type is keyed by its enum and an unrecognised id
                                // goes in the custom map by raw string; a repeated key overwrites
                                // the earlier entry.
                                if (providerType != null) {
                                    playerInfo.providerInfoData?.put(
                                        providerType,
                                        AuthV4.ProviderInfo(
                                            providerType,
                                            providerUserId
                                        )
                                    )
                                } else if (!providerIdStr.isBlank()) {
                                    playerInfo.customProviderInfoData?.put(
                                        providerIdStr,
                                        AuthV4.ProviderInfo(
                                            providerIdStr,
                                            providerUserId
                                        )
                                    )
                                }
                            }
                        }
                    } catch (je: Exception) {
                        // wL gets the whole array printed with an indent of 4, while wR gets only
                        // the error message.
                        LoggerImpl.wL("invalid provider info. : " + jArrayAll.toString(4) + "error: " + je.message)
                        LoggerImpl.wR("invalid provider info.error: " + je.message)
                    }
                }
            }

            // oauth/token으로 access_token, refresh_token 얻는 단계
            val responseOauthToken: OauthToken.OauthTokenResponse = AuthV4Network.oauthToken(
                responseData.response.authorizationCode,
                codeVerifier
            ) as OauthToken.OauthTokenResponse
            // If the cast above fails, the ClassCastException is caught below and turned into the
            // -8 result.
            val resultOauthToken: ResultAPI = AuthV4Network.toResultAPI(responseOauthToken)
            if (resultOauthToken.isSuccess) {
                // The access token is stored on playerInfo, but the refresh token is handed back
                // only through the callback.
                playerInfo.accessToken = responseOauthToken.accessToken

                refreshToken = responseOauthToken.refreshToken
            } else {
                LoggerImpl.w("[AuthV4Network] signInPlayer - oauth/token failed: $resultOauthToken")
                // A token failure replaces the sign-in success, even though the provider maps
                // filled above stay in place.
                result = resultOauthToken
            }
        } catch (e: Exception) {
            // The exception is captured instead of rethrown so that the callback still runs.
            ex = e
        }
    }

    if (ex != null) {
        val track: String = "ResponseAuthSignInPlayer Exception: $ex\n$signInRequest"
        LoggerImpl.wL(track)
        LoggerImpl.wR("ResponseAuthSignInPlayer Exception: $ex")
        // This error overrides every earlier result, including a token-exchange failure, and its
        // message embeds the request's string form.
        result = ResultAPI(
            -8,
            ResultAPI.Code.AuthV4InvalidResponseData,
            "invalid player data: $track"
        )
    }

    callback.invoke(result, responseData, playerInfo, refreshToken)
}
