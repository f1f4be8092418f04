/*
 * Sends an identity-provider sign-in request and turns the reply into a result and a player record
 * for the caller. It fills the SignInIdp protocol with app, device, agreement and provider fields.
 * For GOOGLE with legacy support enabled, it suspends until a Play Games player-id lookup resumes
 * it. On a successful reply it builds an AuthV4.PlayerInfo from the player id, the Authorization
 * header and the provider maps. The callback runs once after parsing, whether or not parsing
 * succeeded.
 */
package com.galvivo.authv4

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.SignInIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderGooglePlayGames
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun AuthV4Network.signInIdp(provider:AuthV4ProviderAdapter, player: String, callback:(ResultAPI, SignInIdp, AuthV4.PlayerInfo?) -> Unit){
    val signInIdp = Protocol<SignInIdp> { SignInIdp::class.java.newInstance() }
    val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
    // agreedData stays null when nothing is stored, when the stored string is blank, or when it
    // fails to parse as a JSON array; the request then carries JSONObject.NULL for the agreement
    // key.
    var agreedData:JSONArray? = null
    val agreementStr = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
    if(agreementStr != null){
        try {
            agreedData = if(agreementStr.isNotBlank()) JSONArray(agreementStr) else null
        }catch (e:Exception){
            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
        }
    }

    // An exception while filling parameters is only logged, and the request below is still sent
    // with whatever parameters were set before it.
    try {
        signInIdp.run {
            setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            setParam(HiveKeys.KEY_did, did)
            setParam(HiveKeys.KEY_sdk_version, "4.22.0.4")
            setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            setParam(HiveKeys.KEY_os, Platform.getPlatform())
            setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
            setParam(HiveKeys.KEY_country, Android.getCountry())
            setParam(HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
            setParam(HiveKeys.KEY_idp_id, provider.idpType.value)
            setParam(HiveKeys.KEY_idp_user_id, provider.userId)
            setParam(HiveKeys.KEY_idp_token, provider.userToken)
            setParam(HiveKeys.KEY_idp_code, provider.userCode)
            setParam(HiveKeys.KEY_idp_appid, provider.idpAppId)
            setParam(HiveKeys.KEY_agreement, agreedData ?:JSONObject.NULL)
            setParam(HiveKeys.KEY_player, player)

            // lagacy google player get
            if(provider.idpType == AuthV4.ProviderType.GOOGLE && Configuration.googleLegacySupport){
                // Suspends this coroutine until the continuation handed to
                // SignInIdpPlayerIdCallback is resumed, so the lookup finishes before the email
                // flag is set and the request is sent.
                suspendCancellableCoroutine<Unit> {
                    AuthV4ProviderGooglePlayGames.getPlayerId(SignInIdpPlayerIdCallback(signInIdp, it))
                }
            }

            setParam(HiveKeys.KEY_is_email, if(provider.idpGetEmailState) "Y" else "N")
        }
    }catch (e:Exception){
        LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] signInIdp Exception: $e")
    }
    val response = signInIdp.request() as SignInIdp

    // update result and player info
    var resultAPI = toResultAPI(response.response)
    var playerInfo:AuthV4.PlayerInfo? = null
    // Only a successful reply produces a player record; otherwise playerInfo stays null and
    // resultAPI is whatever toResultAPI mapped.
    if(response.response.isSuccess){
        playerInfo = AuthV4.PlayerInfo()
        try{
            playerInfo.run {
                // The elvis throws cover only a null data object or header; a missing key makes
                // getLong or getString throw too, and either way control jumps to the catch below.
                playerId = response.response.data?.getLong("player_id") ?: throw Exception("player id is empty")
                playerToken = response.response.header["Authorization"] ?: throw Exception("player token is empty")
                this.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""

                // add default provider info
                val userId = response.response.data?.getString("idp_user_id")
                        ?: throw Exception("invaild provider user id.")
                val idpId = response.response.data?.getString("idp_id")
                        ?: throw Exception("invaild provider type.")
                val signInProviderType = AuthV4.ProviderType.getProviderType(idpId)
                // optString yields an empty string when idp_email is absent, so providerEmail is
                // not null here.
                val idpEmail = response.response.data?.optString("idp_email") ?: ""
                // Known provider types go into providerInfoData keyed by type, with the email;
                // unrecognised ids go into customProviderInfoData keyed by the raw id string,
                // without one; each put is skipped if its map is null.
                if(signInProviderType != null){
                    providerInfoData?.put(signInProviderType, AuthV4.ProviderInfo(signInProviderType, userId).also { it.providerEmail = idpEmail })
                }else{
                    customProviderInfoData?.put(idpId, AuthV4.ProviderInfo(idpId, userId))
                }

                // add list provider info
                response.response.list?.let { idp->
                    for(index in 0 until idp.length()){
                        // Each list entry is parsed on its own, so one bad entry is logged and
                        // skipped while the rest are still added.
                        try{
                            with(idp.getJSONObject(index)){
                                val userId = getString("idp_user_id")
                                val idpId = getString("idp_id")
                                val providerType = AuthV4.ProviderType.getProviderType(idpId)

                                // filter auto or guest provider
                                if(providerType == AuthV4.ProviderType.GUEST || providerType == AuthV4.ProviderType.AUTO){
                                    continue
                                }

                                // if userid is not valid
                                if(userId.isNullOrBlank() || "-1" == userId){
                                    continue
                                }

                                if(providerType != null){
                                    // A list entry of the signed-in provider's type replaces the
                                    // entry put above, so the email is copied onto it to keep it.
                                    providerInfoData?.put(providerType, AuthV4.ProviderInfo(providerType, userId).also { if(providerType == signInProviderType) it.providerEmail = idpEmail })
                                }else if(!idpId.isNullOrBlank()){
                                    customProviderInfoData?.put(idpId, AuthV4.ProviderInfo(idpId, userId))
                                }
                            }
                        }catch (e:Exception){
                            LoggerImpl.w("invaild provider info. : " + idp.toString(4))
                        }
                    }
                }
            }
        }catch (e:Exception){
            // Any failure while building the record turns the result into
            // AuthV4InvalidResponseData and drops the partly filled record, so the caller gets
            // either a complete player or none.
            val errorMsg = "ResponseAuthSignInIdp Exception: $e\n$response"
            LoggerImpl.w(errorMsg)
            resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData, "invalid player data. $errorMsg")
            playerInfo = null

        }
    }
    callback.invoke(resultAPI, response, playerInfo)
}
