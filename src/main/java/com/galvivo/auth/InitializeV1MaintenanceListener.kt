/*
 * Continues initializeV1 after the maintenance check: a successful result completes initialization
 * with the stored init result, and any failure ends initialization as failed with that result.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class InitializeV1MaintenanceListener(
        private val authInitResult: Auth.AuthInitResult
) : Auth.AuthMaintenanceListener {
    override fun onAuthMaintenance(result: ResultAPI, authMaintenanceInfo: Auth.AuthMaintenanceInfo?) {
        if (result.isSuccess) {
            LoggerImpl.i(Auth.TAG, "initializeV1, onAuthMaintenance success")
            AuthImpl.onInitializeSuccess(authInitResult, true)
        } else {
            LoggerImpl.i(Auth.TAG, "initializeV1, onAuthMaintenance failure")
            AuthImpl.onInitializeFail(result)
        }
    }
}
