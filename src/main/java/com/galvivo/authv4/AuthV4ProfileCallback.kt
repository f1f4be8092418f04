/*
 * Completes sign-in after the profile lookup. A matching profile's name and image are merged into
 * the player info, persisted and stored, and then HiveLifecycle is notified. The final result is
 * routed by case: refund users go to the repayment screen, players with a HIVE provider go through
 * the GDPR agreement check, and all others receive the sign-in result directly.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.standalone.HiveLifecycle

internal class AuthV4ProfileCallback(private val playerInfo: AuthV4.PlayerInfo, private val signInResult : ResultAPI, private val listener : AuthV4.AuthV4SignInListener?, private val fApiName : String) : AuthV4.AuthV4GetProfileListener {
    override fun onAuthV4GetProfile(getProfileResult: ResultAPI, profileInfoList: ArrayList<AuthV4.ProfileInfo>?) {
        // Only the first profile is consulted, and only when its playerId matches; otherwise the
        // player info stays as given.
        if(getProfileResult.isSuccess && !profileInfoList.isNullOrEmpty()) {
            val profileInfo = profileInfoList[0]
            if(playerInfo.playerId == profileInfo.playerId) {
                playerInfo.playerName = profileInfo.playerName
                playerInfo.playerImageUrl = profileInfo.playerImageUrl
                val serializedData = playerInfo.serialize()
                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, serializedData)
                Property.INSTANCE.writeProperties()
                AuthV4Impl.setPlayerInfo(playerInfo)
            }
        }

        // Runs whether or not the profile merge happened.
        HiveLifecycle.onSignIn(AuthV4Impl.getAccountV4())

        if(signInResult.code == ResultAPI.Code.RefundUser){
            val iap = HiveModuleManager.getHiveModule(HiveIapV4::class.java.name) as? HiveIapV4
            if(iap != null) {
                iap.showRepayment(
                    HiveActivity.getRecentActivity(),
                    null,
                    RepaymentCallback(listener)
                )
            } else {
                // Without the IapV4 module, the stored player info is cleared and the listener
                // gets a developer error with a null player.
                AuthV4Impl.setPlayerInfo(null)
                listener?.onAuthV4SignIn(ResultAPI(ResultAPI.DEVELOPER_ERROR, ResultAPI.Code.CommonLibraryMissing, "HiveIapV4:Repayment"), null)
            }
        } else if(playerInfo.providerInfoData[AuthV4.ProviderType.HIVE] != null) {
            AuthV4Impl.checkGDPRAgreement(
                playerInfo,
                GdprAgreementCallback(
                    fApiName, signInResult,
                    listener, playerInfo
                )
            )
        } else {
            // Posted through the handler, so the listener runs after this method returns rather
            // than inside it.
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, signInResult.toString())
                listener?.onAuthV4SignIn(signInResult, playerInfo)
            }
        }
    }
}
