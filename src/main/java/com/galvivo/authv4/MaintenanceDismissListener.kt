/*
 * Reports how a maintenance dialog closed. A plain dismiss passes on the stored check result,
 * while a dismiss with a button action replaces it with a result chosen from that action. Both
 * post to the main looper, log, and call the listener with the same stored info list.
 */
package com.galvivo.authv4

import android.content.DialogInterface
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.logger.LoggerImpl
import java.util.ArrayList

/**
 * maintenance callback 에서 주입하는 리스너 구현체
 */
internal class MaintenanceDismissListener(
        private val fApiName:String,
        private val resultApi: ResultAPI,
        private val listener: AuthV4.AuthV4MaintenanceListener,
        private val maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>
): MaintenanceDialog.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {

        // ui thread 에서 push
        AuthV4Impl.mainLooperHandler.post {

            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())

            listener.onAuthV4Maintenance(resultApi, maintenanceInfoList)
        }

    }

    override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceDialog.MaintenanceActionType) {
        // ui thread 에서 push
        AuthV4Impl.mainLooperHandler.post {

            // TIMEOVER, OPEN_URL, EXIT and any unlisted action all map to NEED_EXIT, each with its
            // own code, and only DONE yields SUCCESS. For example, OPEN_URL gives NEED_EXIT with
            // AuthV4MaintenanceActionOpenURL_DoExit.
            val api = when (buttonAction) {
                MaintenanceDialog.MaintenanceActionType.TIMEOVER -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit, "")
                MaintenanceDialog.MaintenanceActionType.OPEN_URL -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit, "")
                MaintenanceDialog.MaintenanceActionType.EXIT -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit, "")
                MaintenanceDialog.MaintenanceActionType.DONE -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthV4MaintenanceActionDone, "")
                else -> ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceActionDefault_DoExit, "")
            }

            // The mapped result is logged, not the one from the maintenance check.
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, api.toString())

            listener.onAuthV4Maintenance(api, maintenanceInfoList)
        }
    }
}
