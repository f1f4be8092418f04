/*
 * Normalizes permission view data results before they reach the caller's listener. The skip and
 * in-progress codes, in both their plain and V4 forms, become SUCCESS results carrying the plain
 * code, and any other result passes through unchanged.
 */
package com.galvivo.auth

import com.galvivo.AuthV4
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class PermissionViewDataCallback(
    private val fApiName: String,
    private val listener: Permission.PermissionViewDataListener
) : Permission.PermissionViewDataListener {
    override fun onPermissionViewData(result: ResultAPI, data: Permission.PermissionViewData?) {
        var newResult = result
        when (result.code) {
            ResultAPI.Code.AuthSkipPermissionView,
            ResultAPI.Code.AuthV4SkipPermissionView ->
                newResult = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.AuthSkipPermissionView)
            ResultAPI.Code.AuthInProgressRequestPermissionViewData,
            ResultAPI.Code.AuthV4InProgress ->
                newResult = ResultAPI(
                    ResultAPI.SUCCESS,
                    ResultAPI.Code.AuthInProgressRequestPermissionViewData
                )
            else -> {}
        }
        // The data is appended only when present, so a null data logs the result alone.
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$newResult${data?.toString() ?: ""}")
        listener.onPermissionViewData(newResult, data)
    }
}
