/*
 * Turns a blacklist check result into one maintenance-listener call posted to the main looper.
 * Failure becomes a network error, and success without info passes through with a null list.
 * Success with info either shows the blacklist dialog when isShow is set or reports that info as a
 * one-item list.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.Blacklist
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import java.util.ArrayList

internal class BlacklistCheckCallback(
        private val isShow : Boolean, // maintenance dialog show 여부
        private val listener: AuthV4.AuthV4MaintenanceListener,
        private val fApiName:String): (ResultAPI, Blacklist, AuthV4.AuthV4MaintenanceInfo?) -> Unit {

    override fun invoke(resultApi: ResultAPI, blacklist: Blacklist, info: AuthV4.AuthV4MaintenanceInfo?) {
        if (resultApi.isFailure) {
            // On failure the original result and any info are dropped in favour of NETWORK with
            // AuthV4NetworkError and a null list.
            AuthV4Impl.mainLooperHandler.post {
                // 실패 시 네트워크 에러만 하나 두고 전달해줌.
                listener.onAuthV4Maintenance(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4NetworkError, ""), null)
            }
        } else {
            if (info != null) { // maintenance 정보가 있다면..
                val infoList = ArrayList<AuthV4.AuthV4MaintenanceInfo>()
                infoList.add(info)
                if (isShow) {
                    // Nothing is posted here; BlacklistMaintenanceListener reports once the dialog
                    // answers, always with this infoList.
                    AuthV4Network.showBlacklistDialog(blacklist.response, resultApi,
                            BlacklistMaintenanceListener(fApiName, listener, infoList))
                } else{
                    AuthV4Impl.mainLooperHandler.post {

                        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())

                        listener.onAuthV4Maintenance(resultApi, infoList)
                    }

                }

            } else {
                AuthV4Impl.mainLooperHandler.post {

                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())

                    listener.onAuthV4Maintenance(resultApi, null)
                }

            }
        }
    }
}
