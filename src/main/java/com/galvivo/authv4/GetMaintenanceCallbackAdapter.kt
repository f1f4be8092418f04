/*
 * Turns a finished GetMaintenance request into a ResultAPI, the request itself and a list of
 * maintenance entries, then hands all three to the callback. The list is parsed only when the
 * result is a success and stays empty otherwise, or when the response carries no maintenance
 * array.
 */
package com.galvivo.authv4

import com.galvivo.protocol.provision.GetMaintenance
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class GetMaintenanceCallbackAdapter(private val callback: (ResultAPI, GetMaintenance, ArrayList<AuthV4.AuthV4MaintenanceInfo>) -> Unit) : (GetMaintenance) -> Unit {
    override operator fun invoke(request: GetMaintenance) {
        var resultMessage = AuthV4Network.toResultAPI(request.response)
        var maintenanceInfo = ArrayList<AuthV4.AuthV4MaintenanceInfo>()

        if (resultMessage.isSuccess) {
            try {
                val maintenanceInfoJSONArray = request.response.maintenanceInfoJSONArray
                if (maintenanceInfoJSONArray != null) {
                    maintenanceInfo = AuthV4Network.getMaintenanceInfoList(request.response, maintenanceInfoJSONArray)
                }
            } catch (exception: Exception) {
                val strResponseData = "ResponseProvisionMaintenance Exception: $exception, \n${AuthV4Network.Provision}"
                LoggerImpl.w(strResponseData)
                resultMessage = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData, "invaild Maintenance data: $strResponseData")
            }

        }
        callback.invoke(resultMessage, request, maintenanceInfo)
    }
}
