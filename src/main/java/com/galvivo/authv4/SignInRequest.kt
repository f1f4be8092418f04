/*
 * Builds and sends a sign-in request carrying app, device and agreement data plus a code
 * challenge. On success it reads the player id and token from the response and exchanges the
 * returned authorization code, together with the matching verifier, for OAuth tokens. The callback
 * is called once with the result and the request. It gets the player and refresh token only when
 * every step succeeded.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.Const
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Platform
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.SignIn
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONObject

/**
 * Make sign in request.
 */
internal suspend fun signInRequest(
    recaptcha_token: String,
    callback: (ResultAPI, sign: SignIn, player: AuthV4.PlayerInfo?, refreshToken: String?) -> Unit
) {
    val signIn = Protocol<SignIn>()
    val guid = HiveLifecycle.getDid()
    val jsonAgreement: String? = Property.INSTANCE.getValue("authv4.agreement_agreed_data")
    // Stored agreement data is optional: a blank value, or one that fails to parse as a JSON
    // array, yields null, which is later sent as JSON null.
    val jsonAgreedData: JSONArray? = try {
        if (jsonAgreement.isNullOrBlank()) {
            null
        } else {
            JSONArray(jsonAgreement)
        }
    } catch (e: Exception) {
        LoggerImpl.w("agreed data parse exception: $e")
        null
    }

    // The verifier stays local and is sent only in the token exchange below, while the request
    // carries only its S256 challenge, so both must come from this same call.
    val codeVerifier = Crypto.generateCodeVerifier()
    val codeChallenge: String = Crypto.generateCodeChallenge(codeVerifier)

    // A failure while setting any parameter is only logged, and the request is still sent with
    // whatever parameters were set before it.
    try {
        signIn.setParam(KEY_appid, ConfigurationImpl.appId)
        signIn.setParam(KEY_did, guid)
        signIn.setParam(KEY_sdk_version, Const.HIVE_SDK_VERSION)
        signIn.setParam(KEY_os_version, Android.OSVersion)
        signIn.setParam(KEY_os_api_level, Android.OSVersionCode)
        signIn.setParam(KEY_os, Platform.getPlatform())
        signIn.setParam(KEY_device_model, Android.getDeviceModel())
        signIn.setParam(KEY_country, Android.getCountry())
        signIn.setParam(KEY_game_language, ConfigurationImpl.hiveLanguage)
        signIn.setParam(KEY_agreement, jsonAgreedData ?: JSONObject.NULL)
        signIn.setParam(KEY_recaptcha_token, recaptcha_token)
        signIn.setParam(KEY_client_id, com.galvivo.core.Configuration.primaryClientId)
        signIn.setParam(KEY_code_challenge, codeChallenge)
        signIn.setParam(KEY_code_challenge_method, "S256")
    } catch (e: Exception) {
        LoggerImpl.w("[AuthV4Network] agreement Exception: $e")
    }

    signIn.request().let { request ->
        val signInApi = AuthV4Network.toResultAPI(request.response)
        if (!request.response.isSuccess) {
            callback(signInApi, request, null, null)
        } else {
            // resultApi starts as the sign-in result and is replaced by the token-exchange result
            // or by a -8 invalid-data result, while player stays null unless the exchange
            // succeeds.
            var resultApi = signInApi
            var player: AuthV4.PlayerInfo? = null
            var refresh_token: String? = null
            AuthV4.PlayerInfo().also { playerInfo ->
                try {
                    // A missing player id or Authorization header throws into the catch below,
                    // turning a successful sign-in into an AuthV4InvalidResponseData result.
                    val playerId = request.response.data?.getLong("player_id")
                        ?: throw Exception("player id is empty")

                    playerInfo.playerId = playerId

                    val playerToken =
                        request.response.header["Authorization"] as String?
                            ?: throw Exception("player token is empty")

                    playerInfo.playerToken = playerToken
                    playerInfo.did = HiveLifecycle.getDid() ?: ""
                    playerInfo.isNewUser = request.response.data?.optBoolean("is_new_user") ?: false

                    val authorizationCode = request.response.authorizationCode

                    // Runs inside the try, so any exception from the token exchange also ends in
                    // the invalid-data result.
                    val oauth = AuthV4Network.oauthToken(
                        authorizationCode,
                        codeVerifier
                    )
                    val oauthApi = AuthV4Network.toResultAPI(oauth)
                    if (oauthApi.isSuccess) {
                        playerInfo.accessToken = oauth.accessToken
                        refresh_token = oauth.refreshToken
                        player = playerInfo
                    } else {
                        LoggerImpl.w("[AuthV4Network] signIn - oauth/token failed: $oauthApi")
                        resultApi = oauthApi
                    }
                } catch (e: Exception) {
                    // The text passed to wL and to the result message includes the request, while
                    // wR gets only the exception.
                    val resp = "ResponseAuthSignIn Exception: $e\n" + request
                    LoggerImpl.wL(resp)
                    LoggerImpl.wR("ResponseAuthSignIn Exception: $e")

                    resultApi = ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4InvalidResponseData,
                        "invalid player data. $resp"
                    )
                }
            }

            callback(resultApi, request, player, refresh_token)
        }
    }

}
