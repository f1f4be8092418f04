package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import java.util.ArrayList

/**
 * blacklist flow에서 maintenance alert까지 뜬 경우, 이 리스너를 통해서 expose.
 */
internal class BlacklistMaintenanceListener(
        private val fApiName:String,
        private val listener: AuthV4.AuthV4MaintenanceListener,
        private val infoList:ArrayList<AuthV4.AuthV4MaintenanceInfo>): AuthV4.AuthV4MaintenanceListener {

    /**
     * Runs when the blacklist dialog closes. The result goes to the listener on the main looper,
     * but the maintenanceInfo argument is not passed on.
     */
    override fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
        /* ui thread 에서 push */
        AuthV4Impl.mainLooperHandler.post {

            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())

            listener.onAuthV4Maintenance(result, this.infoList) // maintenance info는 맨 처음 받은 값을 사용한다.
        }
    }

}
