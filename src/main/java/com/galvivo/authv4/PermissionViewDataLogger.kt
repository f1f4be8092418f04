/*
 * Wraps a permission view data listener. It normalizes the result code, logs the callback, then
 * forwards the result and data unchanged otherwise.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class PermissionViewDataLogger(
    private val fApiName: String,
    private val listener: Permission.PermissionViewDataListener) : Permission.PermissionViewDataListener {
    override fun onPermissionViewData(result: ResultAPI, data: Permission.PermissionViewData?) {
        // The legacy and V4 skip codes both become a success carrying AuthV4SkipPermissionView.
        // Both in-progress codes become a success carrying AuthV4InProgress, whatever the incoming
        // error code was. Any other result passes through as is.
        val newResult = when (result.code) {
            ResultAPI.Code.AuthSkipPermissionView, ResultAPI.Code.AuthV4SkipPermissionView ->
                ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthV4SkipPermissionView)
            ResultAPI.Code.AuthInProgressRequestPermissionViewData, ResultAPI.Code.AuthV4InProgress ->
                ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthV4InProgress)
            else -> {
                result
            }
        }

        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$newResult${data?.toString() ?: ""}")
        listener.onPermissionViewData(newResult, data)
    }
}
