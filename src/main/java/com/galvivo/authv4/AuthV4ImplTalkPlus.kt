package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.TAG
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

// Stays out of the build (README): nothing calls it, and the TalkPlus token request it needs
// (AuthV4Network.getHiveTalkPlusLoginToken, TalkPlusGetToken) has no server address in UrlManager.
// It stood in AuthV4Impl's slices; its newer callback classes are AuthV4ImplGetHiveTalkPlusLoginToken11
// and GetHiveTalkPlusLoginTokenHandler.

/**
 * 토큰을 발급받을 수 있습니다.
 *
 * @param listener 실행 결과를 받을 수 있습니다.
 */
fun AuthV4Impl.getHiveTalkPlusLoginToken(listener: AuthV4.AuthV4GetHiveTalkPlusLoginTokenListener) {
    LoggerImpl.i("[HiveTalkPlus] getHiveTalkPlusLoginToken")

    val localPlayerInfo: PlayerInfo? = playerInfo

    // Without a session the listener still gets exactly one callback, with INVALID_SESSION and
    // an empty token.
    localPlayerInfo?.let {
        AuthV4Network.getHiveTalkPlusLoginToken(it, object : CommCallback<NetworkResult<HiveTalkPlusTokenData>> {
            override fun onCallback(networkResult: NetworkResult<HiveTalkPlusTokenData>) {
                LoggerImpl.i("[HiveTalkPlus] getHiveTalkPlusLoginToken - callback")

                if (networkResult.code == NetworkResult.Code.NO_ERROR) {
                    val resultCode = ResultAPI.Code.NO_ERROR
                    val resultMessage = "[HiveTalkPlus] getHiveTalkPlusLoginToken - Succeeded to get hive talk plus login token."
                    val resultObject: Any? = networkResult.responseData?.hiveTalkPlusToken
                    LoggerImpl.i(TAG, resultMessage)

                    // The token may be null here if the response carried no data.
                    listener.onAuthV4GetHiveTalkPlusLoginToken(ResultAPI(ResultAPI.SUCCESS, resultCode, resultMessage, resultObject), networkResult.responseData?.hiveTalkPlusToken)
                } else {
                    val resultCode: ResultAPI.Code = ResultAPI.Code.AuthV4NetworkException
                    val resultMessage = "[HiveTalkPlus] getHiveTalkPlusLoginToken - Failed to get hive talk plus login token. code: ${networkResult.code}, message: ${networkResult.message}"
                    LoggerImpl.w(TAG, resultMessage)

                    // On failure the token is always an empty string, and the result object
                    // holds the network response code.
                    listener.onAuthV4GetHiveTalkPlusLoginToken(ResultAPI(ResultAPI.GENERAL_ERROR, resultCode, resultMessage, networkResult.responseCode), "")
                }
            }
        })
    } ?: run {
        LoggerImpl.w(TAG, "[HiveTalkPlus] getHiveTalkPlusLoginToken - Does not exist session.")
        listener.onAuthV4GetHiveTalkPlusLoginToken(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[HiveTalkPlus] getHiveTalkPlusLoginToken - Does not exist session."), "")
    }
}
