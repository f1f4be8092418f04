/*
 * Turns a custom-auth sign-in response into a player record and hands it to the callback given at
 * construction. The callback also gets a result code, the raw response and the provider id string.
 * The handler is itself a function of the response type, so it can be passed straight to whatever
 * delivers that response. On success it reads the player id, takes the token from the
 * Authorization header and the device id from stored properties, and records the signing-in
 * provider and any other linked providers. A parse failure turns the result into an invalid-data
 * failure with no player record, and the callback runs after parsing either way.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.CustomAuthSignInIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

internal class CustomAuthSignInIdpHandler(
    private val callback: (ResultAPI, CustomAuthSignInIdp, AuthV4.PlayerInfo?, String?) -> Unit
) : (CustomAuthSignInIdp) -> Unit {
    override fun invoke(result: CustomAuthSignInIdp) {
        // The result starts as the server's own outcome and is only replaced if parsing fails
        // below.
        var resultAPI = AuthV4Network.toResultAPI(result.response)
        var playerInfo: AuthV4.PlayerInfo? = null
        var idpId: String? = null

        if (result.response.isSuccess) {
            try {
                // A missing data object throws into the outer catch, so the whole sign-in is
                // reported as failed.
                val data = result.response.data ?: throw Exception("player id is empty")
                playerInfo = AuthV4.PlayerInfo()
                playerInfo.playerId = data.getLong("player_id")
                playerInfo.playerToken =
                    result.response.header["Authorization"] as String? ?: throw Exception("player token is empty")
                // An unset device id becomes an empty string rather than failing the sign-in.
                playerInfo.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""
                val idpUserId = result.response.data?.getString("idp_user_id") ?: throw Exception("invaild provider user id.")
                idpId = result.response.data?.getString("idp_id") ?: throw Exception("invaild provider type.")

                // A recognised provider id goes into providerInfoData under its enum key, and one
                // that getProviderType does not map (null) goes into customProviderInfoData under
                // the raw string.
                val providerType = AuthV4.ProviderType.getProviderType(idpId)
                if (providerType != null) {
                    playerInfo.providerInfoData[providerType] =
                        AuthV4.ProviderInfo(providerType, idpUserId)
                } else {
                    playerInfo.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, idpUserId)
                }

                // Other linked providers; guest, auto and blank or "-1" user ids are skipped
                result.response.list?.let { jsonArray ->
                    for (i in 0 until jsonArray.length()) {
                        // Each list entry has its own try, so a malformed entry is logged and
                        // skipped without failing the sign-in, and entries already added are kept.
                        try {
                            jsonArray.getJSONObject(i).let { jo ->
                                val pUserId = jo.getString("idp_user_id")
                                val pType = jo.getString("idp_id")

                                val pProviderType = AuthV4.ProviderType.getProviderType(pType)
                                if (pProviderType != AuthV4.ProviderType.GUEST && pProviderType != AuthV4.ProviderType.AUTO) {
                                    if (pUserId.isNotBlank() && "-1" != pUserId) {
                                        // An entry whose type is unknown and whose idp_id is blank
                                        // is dropped. An entry with the same key as one already
                                        // stored replaces it.
                                        if (pProviderType != null) {
                                            playerInfo.providerInfoData?.put(
                                                pProviderType,
                                                AuthV4.ProviderInfo(pProviderType, pUserId)
                                            )
                                        } else if (pType.isNotBlank()) {
                                            playerInfo.customProviderInfoData?.put(
                                                pType,
                                                AuthV4.ProviderInfo(pType, pUserId)
                                            )
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            LoggerImpl.w("invaild provider info. : ${jsonArray.toString(4)}")
                        }
                    }
                }
            } catch (e: Exception) {
                val errorMassage = "ResponseCustomAuthSignIn Exception: $e\n$result"
                LoggerImpl.w(errorMassage)
                // Any exception in parsing becomes an invalid-data failure whose message holds the
                // exception and the response.
                resultAPI = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invaild player data. $errorMassage"
                )
                // The player record is cleared so the callback never gets a half-filled one, but
                // idpId keeps any value read before the failure.
                playerInfo = null
            }
        }
        callback.invoke(resultAPI, result, playerInfo, idpId)
    }
}
