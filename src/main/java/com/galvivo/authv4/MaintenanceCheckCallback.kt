/*
 * Handles a maintenance check result: it sends the SERVER_MAINTENANCE_POPUP funnel log, then
 * either shows the maintenance dialog or reports straight to the listener on the main looper. The
 * dialog is used only on success with isShow set and a non-empty list, and its
 * MaintenanceDismissListener reports later. Every other case, failures included, hands the
 * listener the original result and list.
 */
package com.galvivo.authv4

import com.galvivo.protocol.provision.GetMaintenance
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.logger.LoggerImpl
import java.util.ArrayList

internal class MaintenanceCheckCallback(
        private val isShow : Boolean,
        private val fApiName: String,
        private val listener: AuthV4.AuthV4MaintenanceListener): (ResultAPI, GetMaintenance, ArrayList<AuthV4.AuthV4MaintenanceInfo>) -> Unit {

    override fun invoke(resultApi: ResultAPI, getMaintenance: GetMaintenance, maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>
    ) {

        // Sent before the result is checked, so failures and empty lists are counted too.
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.SERVER_MAINTENANCE_POPUP)

        if (resultApi.isSuccess) {
            // 성공

            if (isShow && maintenanceInfoList.isNotEmpty()) {
                AuthV4Impl.mainLooperHandler.post(
                        AuthV4Impl.createMaintenanceRunnable(0, maintenanceInfoList,
                        MaintenanceDismissListener(fApiName, resultApi, listener, maintenanceInfoList)
                ))
            } else {
                AuthV4Impl.mainLooperHandler.post {

                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())

                    listener.onAuthV4Maintenance(resultApi, maintenanceInfoList)
                }
            }
        } else {
            // 실패

            AuthV4Impl.mainLooperHandler.post {

                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())

                listener.onAuthV4Maintenance(resultApi, maintenanceInfoList)
            }
        }
    }
}
