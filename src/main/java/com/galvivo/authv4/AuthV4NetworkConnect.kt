/*
 * Sends a connect request for one identity provider and player, then passes the parsed outcome to
 * the callback. Configuration, device, provider and player values are set on a Protocol built by
 * ConnectRequestFactory, and the player token goes in the Authorization header. For Google with
 * legacy support, the call first suspends until the Play Games player id lookup answers. After the
 * request, the response is mapped to a ResultAPI, and a player-conflict response is also read into
 * a PlayerInfo that describes the existing player.
 */
package com.galvivo.authv4

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.Connect
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderGooglePlayGames
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The callback is called at most once, after the request returns; if the coroutine is cancelled
 * during the Play Games wait, neither the request nor the callback happens.
 */
internal suspend fun connect(
    provider: AuthV4ProviderAdapter,
    playerInfo: AuthV4.PlayerInfo,
    callback: (ResultAPI, Connect, AuthV4.PlayerInfo?) -> Unit,
) {
    val protocol = Protocol<Connect>(ConnectRequestFactory)
    val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
    // A failure while setting parameters, including the Play Games wait, is only logged, but a
    // cancellation is passed on. After a logged failure, the
    // request below still goes out with whatever was set.
    try {
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_did, did)
        protocol.setParam(HiveKeys.KEY_sdk_version, "4.22.0.4")
        protocol.setParam(HiveKeys.KEY_os_version,  Android.osVersion)
        protocol.setParam(HiveKeys.KEY_os_api_level, Android.osVersionCode)
        protocol.setParam(HiveKeys.KEY_os, Platform.platform)
        protocol.setParam(HiveKeys.KEY_device_model,  Android.deviceModel)
        protocol.setParam(HiveKeys.KEY_country,  Android.country)
        protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
        protocol.setParam(HiveKeys.KEY_idp_id, provider.idpType.value)
        protocol.setParam(HiveKeys.KEY_idp_user_id, provider.userId)
        protocol.setParam(HiveKeys.KEY_idp_token, provider.userToken)
        protocol.setParam(HiveKeys.KEY_idp_code, provider.userCode)
        protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
        protocol.setParam(HiveKeys.KEY_idp_appid, provider.idpAppId)
        protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
        // With Google legacy support, wait for the Play Games player id and attach it before connecting
        if (provider.idpType == AuthV4.ProviderType.GOOGLE && Configuration.googleLegacySupport) {
            // The Boolean result is ignored: the wait only sequences the lookup before the
            // request, and a blank or null id just leaves the parameter unset. If getPlayerId
            // never calls back, this waits until the coroutine is cancelled.
            suspendCancellableCoroutine<Boolean> { cont ->
                AuthV4ProviderGooglePlayGames.getPlayerId { _, playerId, _ ->
                    if (!playerId.isNullOrBlank()) {
                        protocol.setParam(HiveKeys.KEY_pgs_player_id, playerId)
                    }
                    // Skips resuming a continuation that was already cancelled, since a cancelled
                    // coroutine must not be resumed again.
                    if (cont.isActive) {
                        cont.resume(true)
                    }
                }
            }
        }

    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] connect Exception: $e")
    }
    // The cast holds only because ConnectRequestFactory builds a Connect as the request object.
    val result = protocol.request() as Connect
    var acResult = AuthV4Network.toResultAPI(result.response)
    var playerResult: AuthV4.PlayerInfo? = null;

    // Only the conflict code reads the response data; for every other code the callback gets a
    // null player.
    if(acResult.code == ResultAPI.Code.AuthV4ConflictPlayer) {
        try {
            val data = result.response.data
            // Missing data keeps the conflict code but gives the callback a null player.
            if(data != null) {
                var info = AuthV4.PlayerInfo()
                info.playerId = data.getLong("player_id")
                val idpUserId = data.getString("idp_user_id")
                val idp = data.getString("idp_id")
                // A known idp is stored under its enum type, an unknown non-blank idp under its
                // raw string, and a blank idp leaves the player with an id and no provider entry.
                val providerType = AuthV4.ProviderType.getProviderType(idp)
                if (providerType != null) {
                    info.providerInfoData[providerType] = AuthV4.ProviderInfo(providerType, idpUserId)
                } else if(idp.isNotBlank()){
                    info.customProviderInfoData[idp] = AuthV4.ProviderInfo(idp, idpUserId)
                }
                playerResult = info
            }
        } catch (e: Exception){
            // The local log gets the full result, while wR gets only the exception text. The code
            // then changes to AuthV4ConflictPlayerHandlingFail, so the caller never sees a
            // conflict without player data.
            val message = "ResponseAuthConnect Exception: $e\n$result"
            LoggerImpl.w(AuthV4.TAG, message)
            LoggerImpl.wR(AuthV4.TAG, "ResponseAuthConnect Exception: $e")
            playerResult = null
            acResult = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ConflictPlayerHandlingFail, "invaild CONFLICT_PLAYER data: $message")
        }
    }
    callback(acResult, result, playerResult)
}
