/*
 * Handles the reply to a player sign-in by rebuilding the provider maps of an existing
 * AuthV4.PlayerInfo and passing the result on. An instance is used where a (SignInPlayer) -> Unit
 * is expected. When invoked, it maps the reply to a ResultAPI. On success it replaces both
 * provider maps with ones filled from the reply entries for this player. It then calls the wrapped
 * callback with the result, the reply and the same PlayerInfo object.
 */
package com.galvivo.authv4

import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.SignInPlayer
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import java.util.HashMap

internal class AuthV4NetworkSignInPlayerCallback(private val signInPlayer:Protocol<SignInPlayer>, private val callback:(ResultAPI, SignInPlayer, AuthV4.PlayerInfo?) -> Unit, private val playerInfo: AuthV4.PlayerInfo) : (SignInPlayer) -> Unit {

    override operator fun invoke(it:SignInPlayer) {
        var resultAPI = AuthV4Network.toResultAPI(it.response)
        if(it.response.isSuccess){
            try{
                playerInfo.run {
                    // Whenever data is present, both maps are replaced, so the record then lists
                    // only providers from this reply; with null data the old maps stay.
                    it.response.data?.let { idp->
                        // update provider info
                        providerInfoData = HashMap<AuthV4.ProviderType, AuthV4.ProviderInfo>()
                        customProviderInfoData = HashMap<String?, AuthV4.ProviderInfo>()
                        for(index in 0 until idp.length()){
                            try{
                                with(idp.getJSONObject(index)){
                                    // A missing player_id, idp_user_id or idp_id throws here, and
                                    // only this entry is skipped, through the catch below.
                                    val id = getLong("player_id")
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

                                    // Entries for other players are ignored; with playerId 100, an
                                    // entry whose player_id is 200 adds nothing.
                                    if(this@run.playerId == id){
                                        if(providerType != null){
                                            providerInfoData?.put(providerType, AuthV4.ProviderInfo(providerType, userId))
                                        }else if(!idpId.isNullOrBlank()){
                                            customProviderInfoData?.put(idpId, AuthV4.ProviderInfo(idpId, userId))
                                        }
                                    }
                                }
                            }catch (e:Exception){
                                LoggerImpl.w( "invaild provider info. : " + idp.toString(4))
                            }
                        }
                    }
                }
            }catch (e:Exception){
                // A failure here replaces the result with AuthV4InvalidResponseData but still
                // passes the same PlayerInfo on, with whatever maps were rebuilt so far.
                val errorMsg = "ResponseAuthSignInPlayer Exception: $e\n$signInPlayer"
                LoggerImpl.w(errorMsg)
                resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData, "invaild player data: $errorMsg")
            }
        }
        callback.invoke(resultAPI, it, playerInfo)
    }
}
