/*
 * Performs the AuthV4 connect call for one identity provider and reports its outcome through a
 * callback. The request carries device and app details plus the provider's user id, token, code
 * and app id, and the player's token goes into the Authorization header. For Google under legacy
 * support, the function suspends until the Play Games player id arrives, and only then sends the
 * request. A conflict-player result is turned into a PlayerInfo describing the conflicting player,
 * and the callback gets the result, the response and that info.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.Const
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderGooglePlayGames
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.Connect
import com.galvivo.standalone.HiveLifecycle

import java.util.Objects

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

import unnamed.ExceptionLogger

internal suspend fun connectAuthV4(
    provider: AuthV4ProviderAdapter,
    playerInfo: AuthV4.PlayerInfo,
    callback: (ResultAPI, authconnect: Connect, conflictPlayerInfo: AuthV4.PlayerInfo?) -> Unit
) {
    val protocol = Protocol<Connect>(ConnectRequest)

    val did = HiveLifecycle.getDid()
    // A failure while filling parameters is only logged, and the request below is still sent with
    // whatever was set before the throw.
    try {
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_did, did)
        protocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
        protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
        protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
        protocol.setParam(HiveKeys.KEY_os, Platform.platform)
        protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
        protocol.setParam(HiveKeys.KEY_country, Android.country)
        protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

        protocol.setParam(HiveKeys.KEY_idp_id, provider.idpType.value)
        protocol.setParam(HiveKeys.KEY_idp_user_id, provider.userId)
        protocol.setParam(HiveKeys.KEY_idp_token, provider.userToken)
        protocol.setParam(HiveKeys.KEY_idp_code, provider.userCode)
        protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
        protocol.setParam(HiveKeys.KEY_idp_appid, provider.idpAppId)

        // Authorization Header 값
        protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)

        protocol.setOauthToken(AuthV4Account)

        if (AuthV4.ProviderType.GOOGLE == provider.idpType // 구글을 사용중이고
            && com.galvivo.core.Configuration.googleLegacySupport // 구글 regacy 지원모드이면
        ) {
            // Suspends until getPlayerId calls back, so the request is not sent before then; a
            // blank player id just leaves pgs_player_id unset.
            suspendCancellableCoroutine<Boolean> { continuation ->
                AuthV4ProviderGooglePlayGames.getPlayerId { resultAPI, playerId, zeroPlayerId ->
                    if(!playerId.isNullOrBlank()) {
                        protocol.setParam(HiveKeys.KEY_pgs_player_id, playerId)
                    }

                    // Resuming only an active continuation keeps a second or late callback from
                    // resuming it again.
                    if (continuation.isActive) {
                        continuation.resume(true)
                    }
                }
            }

        }

    } catch (e: Exception) {
        ExceptionLogger.log("[AuthV4Network] connect Exception: ", e, LoggerImpl)
    }

    val protocolResponse = protocol.request()

    // check conflictPlayerInfo
    var connectResult = AuthV4Network.toResultAPI(protocolResponse.response)
    // Only the conflict-player code leads to parsing; every other result gets null conflict info,
    // and so does a conflict response without data.
    val conflictPlayerInfo: AuthV4.PlayerInfo? = if (connectResult.code === ResultAPI.Code.AuthV4ConflictPlayer) {
        try {
            protocolResponse.response.data?.let { data ->
                val playerInfo = AuthV4.PlayerInfo()
                playerInfo.playerId = data.getLong("player_id")
                val userId = data.getString("idp_user_id")
                val idpId = data.getString("idp_id")
                // A known provider type is stored in providerInfoData; an unknown but non-blank
                // idp_id goes to customProviderInfoData, and a blank one leaves both maps empty.
                AuthV4.ProviderType.getProviderType(idpId)?.let {
                    playerInfo.providerInfoData[it] = AuthV4.ProviderInfo(it, Objects.requireNonNull(userId))
                } ?: run {
                    if(idpId.isNotBlank()) {
                        playerInfo.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, Objects.requireNonNull(userId))
                    }
                }

                playerInfo
            }
        } catch (conflictException: Exception) {
            val errorMessage = "ResponseAuthConnect Exception: $conflictException\n$protocolResponse"
            LoggerImpl.w(errorMessage)
            LoggerImpl.wR("ResponseAuthConnect Exception: $conflictException")

            // Any parsing failure, such as a null idp_user_id rejected by requireNonNull, replaces
            // the result with code -8 and drops the conflict info.
            connectResult = ResultAPI(-8, ResultAPI.Code.AuthV4ConflictPlayerHandlingFail, "invalid CONFLICT_PLAYER data: $errorMessage")
            null
        }
    } else {
        null
    }

    callback.invoke(connectResult, protocolResponse, conflictPlayerInfo)
}
